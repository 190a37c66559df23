/*
 * Stand-in for the shop's HTTP API server (not the real backend): one small generic server on
 * loopback. It keeps collections of JSON records in memory, loaded at start from a data file that
 * the run or test gives it, and changed by the app's requests. A route table (routes.json beside
 * this stand-in) maps each path the app calls to one generic
 * operation ("op") on a collection:
 *   list   records whose fields equal the request's params, paged with pageIndex/pageSize (or pageindex/pagesize)
 *   get    one record by its id param          save   add or update a record from the params
 *   update change an existing record only      remove delete a record by its id param
 *   count  count the matching records          absent {key: 1} when no record matches, else 0
 *   login  match account and password, hand out a ticket (sent back by the app as "tiket");
 *          with "tokenKey", an unknown account gets a token that a later save or login
 *          ("tokenParam") binds to a user
 *   sms    send a code to a phone (kept here, see code(phone))
 *   check  the code was right (see "code"); with "key", hand out a new code under that key
 *   issue  a new record from the params plus fresh random values for the fields "issue" names
 *          (and "lifetime" seconds as expires_in), as a sign-in service hands out tokens
 *   accept take the request and change nothing
 *   compute the JSON document in the param "doc" names, worked on and answered: each "fill"
 *          [path, field, collection, match] puts under field, in every object at path (dotted,
 *          through lists), that collection's records whose match field equals the object's; each
 *          "sum" {field: [[path, value, times], ...]} sets field to the sum of value (times the
 *          times field, if named) over the objects at path; "store" keeps it as a record of the
 *          route's collection with a new id under each field "ids" names (and the owner)
 * Route options, all generic: "login" (needs a known ticket, else Statu -1), "idField"/"idParam",
 * "owner"/"ownerField" (records belong to the ticket's user), "params" (param renamed to field),
 * "json" (a param holding a JSON record), "opParam"/"ops" (a param's value picks the op or other
 * options), "des"/"desKey" (params sent DES-encrypted the app's way), "code" [phone param, code
 * param] (the op runs only with the code last sent to that phone, or to that field of the ticket's
 * user), "key"/"paging" (where a list and its paging go; key "" is the bare list), "get" without an
 * id on an owned route gives the user's own record, and "shape": the answer by default is the
 * envelope CallResponse reads, {"Statu":1,"StatusReson":"...","BaseModle":...}; "shape" may name
 * other keys ("ok" for a true/false flag, "status", "reason", "result") for older screens, or be
 * "plain" (the result itself, as the sign-in services answer). "like" {param: [fields]}: a list or
 * count keeps the records where one of those fields contains the param's text (if not empty); "answer" (a field
 * name): a save answers that field of the saved record alone; "counts" {name: {"collection",
 * "owner", "where"}}: a list or count answer also holds under name the number of that collection's
 * records of the ticket's user (owner field, default the route's) whose fields equal "where".
 * "text" (a key): an issue answers the new record as JSON text under that key alone.
 * "own": a save or update without an id changes the ticket user's own record (a save adds one if none).
 * "set" {field: value}: a save, update or stored compute also puts these fields (e.g. a flag the change implies).
 * "answer" may also be {key: field}: a save answers those fields of the saved record under those keys (a get's field may be dotted).
 * "counts" also works on a get, for the fields the record lacks.
 * "first": a get without an id on a route with no owner gives the first record equal to the params.
 * "add": a login whose account is unknown but whose pending token ("tokenParam") is known adds the
 *        account as a new user from the params, then hands out a ticket as for a known user.
 * "xml" (a root element name): the plain answer is sent as XML, the record's fields as child elements.
 * "any" {param: value}: a list or count filters nothing by that param when it has that value (e.g. an "all" tab's -1).
 * "owners" [fields]: a list or count keeps the records where any of these fields equals the user's id (instead of "owner" alone).
 * "copy" {field: param}: a save or update also puts that param's value under field (e.g. a name the list reads).
 * "idList" (a param): a remove takes a JSON array of ids from this param and removes each of those records.
 * "also" (a collection, or a list of them): a get by id that finds no record in the route's collection looks in these too
 *        (e.g. the kinds of orders that the pay page reads alike).
 * "join" {field: [collection, match, param]}: a save also puts the field of the record of that collection whose
 *        match field equals the param's value (or the first element of a JSON list there).
 * "blank": a save whose id param is 0 or empty adds a new record (as a model's unset id is sent).
 * "guard" [[param, collection, owner field, field, "=" or "<=", reason]]: the op runs only when the param equals (or is at most)
 *        that field of the user's record in that collection, else the reason; an "=" param (a password) is not stored;
 *        "in": the param must be the owner field of anyone's record there (e.g. a payee who is a user).
 * "take" [[param, collection, owner field, fields...]]: a save takes the param's number off those fields of the user's record there.
 * "gather" [param, [collection, path, field]...]: op compute's document is the params with, under "list", copies of the objects at
 *        path in those collections whose field is one of the param's JSON list (e.g. the fees a user picked to pay).
 * "prefix" {param: field}: a list, count or "first" get keeps the records whose field begins the param's text (e.g. a card's bank by its number).
 * "only" {field: off}: a save that leaves field other than off sets it to off in the user's other records (one default).
 * "missing" (a reason): a get, update or remove that finds no record answers this reason.
 * "taken" (a reason): a count or absent that finds a matching record fails with this reason.
 * "answer" (a field name) also works on a get: it answers that field of the record alone; "answer" {key: field} too.
 * "now" [fields]: a save or update also puts the current time (yyyy-MM-dd HH:mm:ss) in these fields (e.g. a last edit date).
 * "attach" {field: [collection, its field, own field]}: a list or get answers each record with, under field (after the record's
 *        own list there), the records of that collection whose field is one of the comma-separated values of the record's own field
 *        (e.g. a page's listed products, the follow-ups stored for a factory).
 * "each" [list param, id param, kept params...]: the op runs once per element of the JSON list in that param (an object's
 *        id param field, else the element), sent as that id param with the kept params; a blank list: once per record matching the rest; answers {"count": n}.
 * "group" {"by": [fields], "into": name, "then": {...}}: a list answers groups of the matching records, one per value of
 *        the "by" fields (which it holds), the records under "into"; "then" groups those again.
 * "lookup" {field: [collection, their field, our field, value field]}: a list (or a compute, as {path: {...}}) puts under
 *        field, where a record (object) lacks it, the value field of the first record of that collection whose their field
 *        equals our field.
 * "wrap" (a key): a compute whose document is a list works on {key: list}; "template": a compute whose document is
 *        an object works on this template, each "$name" text in it taking the document's field (or else the param) name.
 * "then" {"collection", "idField", "idParam", "set"}: after a successful op, the records of that collection whose id
 *        field equals the param also get the "set" fields (e.g. the orders a payment pays).
 * "lookup"'s collection may be "collection.path" (the objects at that dotted path; a text field holding JSON is read as JSON);
 *        a list's (and a compute's) lookups run twice, so one may use a field another fills; a field's entry may be a list
 *        of such entries, tried in turn until one gives a value (e.g. a row's own price, else its spec's);
 *        "url" also fills, on a list or get, the field a record lacks; "range" {field: [path, value field, "min" or "max", else field]}:
 *        a list or get puts under field, where a record lacks it, the least or most value at that path of the record, else the else field;
 *        "default" {field: value}: a list or get puts value under field where a record lacks it (a stored column's default).
 * "created" [fields]: a save that adds a record puts the current time ("yyyy-MM-dd HH:mm:ss") under these fields (e.g. an apply time).
 * "expand" {field: [collection, their field, up field, template]}: a list or get answers under field, for each value of the record's JSON list
 *        there (objects stay), the template filled with "$it.x" from the record of that collection whose their field equals the value and
 *        "$up.x" from the one whose their field equals its up field, else itself (e.g. an area code as its region and parent region).
 *        A single value (not a list) answers one object; "$up.up.x" is the up's up, else the up (e.g. a district code as province, city, district).
 * "join" entries may be [collection, match, param, its field]: the joined record's field to take; the collection may be
 *        "collection.path" (the objects at that dotted path); without that param the record's own field gives the value
 *        (joins run in the route's order). A "counts" entry with "has" (a field) counts only records where it is not empty.
 * "json": the JSON param's numbers, flags, lists and objects are stored as sent, not as their text.
 * ticketUser(ticket): the user id behind a ticket any stand-in of this JVM handed out, or behind the password a login took
 *        (as the app sent it, DES); the OKWP chat stand-in accepts both, as the app signs in to chat with either.
 * "url" {field: prefix}: a save also puts prefix + the record's id under field (e.g. where an uploaded file is served).
 * "bytes" (a field): a get answers the bytes kept base64 in that field of the record (an uploaded file part's "<name>Data").
 * "split" {"path", "collection", "id", "template", "map", "sum", "now"}: a stored compute also keeps one record of that collection
 *        per object at path: the template filled from it (then the document, then the params; "$a.b" names go down objects,
 *        a list [{"$each": name, ...}] makes one filled copy per object of that list), a new id under "id", each "map"
 *        {field: {value: value}} applied, its own "sum"s, and "now" {field: date pattern} (e.g. one order per supplier).
 * "expand" entries may add two texts [up collection, its field]: $up is the record there whose field equals $it's up field (e.g. a sale product's sale).
 * "drop" [path, collection, field]: a stored compute also removes that collection's records whose field equals that of an object at path.
 * "join" fields may be dotted ("a.b"): the value goes under b of the record's object a (e.g. a demand's id and name as its demands object).
 * "given" {param: {field: value}}: a save whose request holds that param (not empty) also puts these fields (e.g. where a record came from).
 * "strict" [params]: a list or count filtering on one of these params drops the records that lack its field (else they pass).
 * "expand" entries may add a list [path, field, their field] as 5th element: an object value is first taken as the their field of the record whose field
 *        equals the one at that path in the object (e.g. a nested area by its city's name), then expanded as a value.
 * "give" [[param, collection, match field, id param, fields...]]: a save adds the param's number to those fields of the records there whose match field equals the id param ("": the user's);
 *        with none, one is added starting at 0 (e.g. a user's first wallet).
 * "ledger": the routes file's "ledger" {"collection.field" (dotted): {"collection", "row", "in", "out", "now", "into"}}: each change of that balance by a "pay",
 *        "take" or "give" adds a row first in that collection: "row" with each "$name" in its texts taken from the move (owner, amount, balance after it,
 *        ref: the paid record's id, or the saved one's "tell" field, else its id; word: the route's, or its "pay"'s, "ledger" text; the "in" or "out"
 *        fields; "now" {name: date pattern}); "into" (a field): the row's list goes first in that list of the record holding the row's other fields.
 *        An entry "collection.field word" also keeps, as its own rows, the moves of that word alone (e.g. withdrawals, a tab of their own).
 * "format" {field: text}: a save puts the text with each "$name" taken from the saved record, 0 where it lacks it (e.g. a status made of several answers).
 * "tell" (a field): a save's reason (StatusReson) is that field of the saved record (e.g. a new order's number); "set" also works on an issue.
 * "join" entries may end with "prefix": the record whose match field begins the value (e.g. a card's bank by its number).
 * "then" may be a list; its "set" keys "a.b" go into the object under a, a "$name" value takes that param (left out when not sent); without "idParam" it matches the user's id.
 * "pay" {"find", "idField", "idParam", "amount", "wallet": [collection, owner field, field], "mark": [[collection(.path), field(.path), source, set]...]}: after a successful op,
 *        the paid record (first of "find" whose idField equals the param) has its amount (less its "less" credits, at most the balance) taken off the user's wallet; each mark sets "set" on the
 *        objects whose field values are all among the source's (a path in the paid record or an earlier mark's collection, or a fixed value), e.g. paid rows and their group.
 * "self": a get without its id param answers the ticket user's own record (the login's), without "passwordField".
 * "empty": a get without an id that finds none answers an empty record ({owner: user id} if owned; e.g. a user who never applied).
 * "raise" {field: [collection, match, param]}: a save adds 1 to field of that collection's record matching the param, kept in the saved one.
 * "copy" fields may be "a.b" (b of object a); a failure in a shape without "reason" sends it under "result" (as {IsSuc, Value}).
 * "toUser" [fields]: a save also puts these fields of the saved record on the ticket user's record (e.g. an uploaded logo's address).
 * "answer" (a field name) also works on a count or absent: it answers that field of the count's answer alone (a bare number).
 * "mirror" {"collection", "id", "fields" {their: ours}, "owner", "ownerField", "set"}: a save or update also keeps the user's copy of those fields there (e.g. a store's product shelved into my products); an "ops" entry may name another "opParam".
 * "join" entries may be a list of entries, tried in turn until one gives a value; a join's match field may be dotted ("a.b"); "format" runs after the joins.
 * "counts" entries may hold "same" and "within" {their field: our field (dotted)}: their field equals ours, or ours begins one of its comma-separated
 *        texts (on a get, the record's own fields; e.g. an applicant's area in its demand's areas); "owner" "" counts anyone's; "flag": 1 if any, else 0.
 * "unsent" {param: value}: a request without that param is taken as sent with that value (e.g. a list screen that shows one kind only).
 * "ignore" [params]: a list or count filters nothing by these params (e.g. a shop id a screen sends where the owner decides).
 * "lookup" on a save, as on a compute ({path: {...}}): the saved record's objects at path get the fields they lack (e.g. a picked id's name).
 * "answer" "": a save answers no result (BaseModle null), for a screen whose callback reads none.
 * "due" [field, value, reason]: a get or update whose record, or a "pay" whose paid record, holds that field with another value answers the reason (e.g. an order no longer awaiting payment).
 * "pay" without "wallet" only finds its record (for "due"); its "use" (a param): the wallet part is taken only when that param is 1 (a card payment made with the wallet); a mark's field and source may be lists (each pair must match).
 * "where" {field: value}: a list or count keeps only the records whose fields equal these (e.g. the products on sale).
 * "default" values "$name" take the record's own field name (e.g. a product's title as the name a picker reads).
 * "attach" may hold a list of entries per field (each adds its records); an entry's collection may be a route path, with the record's owner
 *        field as 4th element: the records that route lists for that owner, as it answers them (e.g. a page's products as the picker offers them).
 * "mine" {field: [collection, owner field, their field, our field]}: a list or get answers field as 1 when the ticket's user (his "ownerField") owns a record
 *        there whose their field equals the record's our field, else 0, whatever is stored (e.g. a follow the user made).
 * "pay" without "wallet" but with "mark" marks as a payment would, taking nothing (e.g. a cancelled order's pay order closed).
 * "sum" also works on a list: its fields, summed over every matching record (all pages) as "list", go beside the page (e.g. a header's totals).
 * "made" {field: value}: a get by id keeps on its record (added if none) the fields it lacks, "$name" in a value taking that param (e.g. a user's QR card);
 *        "qr" (a field): a get answers a PNG of the QR code (zxing) of that field's text (e.g. the card's link, drawn on request).
 * "over" {field: [collection, their field, our field, value field, owner field, param]}: a get answers under field (even where set; "a.b.c": c of each object at a.b,
 *        a JSON text staying text) the value field of the record there whose their field equals our field and owner field that param (e.g. a shop's own price of a product it shelved).
 * "then" entries may hold "add": true: when no record there matches, one is added with the id field and the "set" fields (e.g. a first application's status).
 * "also" entries may be [collection, field]: look there by that field instead (e.g. a store by its owner's user id, else his user record);
 *        a get never answers its "passwordField".
 * "pick" {path: [list field, id field, choice field]}: a compute keeps, of the list in each object at path, the entry whose id field equals the object's
 *        choice field, else the first (e.g. the carrier an order chose among those offered, as the confirm screen shows it).
 * "read" {param: [from param, regex, collection, field]}: a get also has param, the regex's first group in the from param's text, when that collection holds a record whose field equals it (e.g. a user's id in his card's link).
 * "made" makes nothing when a param it takes ("$name") was not sent.
 * "choose" [collection, flag field, [bits], {param: field}]: before the op, the first record there whose flag field carries the first of the bits (tried in turn)
 *        that any record carries puts those fields of it under those params (e.g. an application's reviewer, by his role's flag).
 * "ownId": a get without its id param takes the ticket user's id (his "ownerField") as it (e.g. his own supplier record, which others read by id).
 * "then" entries may hold "when" {param: value}: the entry runs only when the request's param has that value (e.g. a review's pass or refusal).
 * "me" {param: field}: before the op, the ticket user's fields go under those params (e.g. the reviewer who applies on another's behalf, for "then").
 * "head" [fields]: a list also answers beside the page these fields of its first matching record (e.g. the name of the rows its "sum" adds up).
 * "among" {field: {value: [values]}}: a list or count whose param for that field has that value keeps the records whose field is one of the values (e.g. a tab of two kinds).
 * "sort" {param: {value: field}}: a list whose param has that value answers the records ordered by that number field, most first if it begins with "-";
 *        a field holding other text (e.g. a time "yyyy-MM-dd HH:mm") orders as text, latest first with "-".
 * "then" entries may hold "key" [fields]: a record there must also hold the "set" values of those fields (e.g. a friend of one user, not any contact).
 * "mine" entries may add {field: value} as 5th element: only records holding these count (e.g. a contact in the friends group).
 * "where" also works on a remove: only records whose fields equal these are removed (e.g. a friend, not a fan of the same user).
 * "empty" also works on a get by the ticket user's own id (his "ownerField"), which then looks in no "also" collection (e.g. his factory record).
 * "then" entries may hold "prefix" (a text): the id is that text before the param's value (e.g. a pay order's number made of its payer's id).
 * "then" entries may hold "now" {field: date pattern}, and "pay" marks may add it as 5th element: the records they set also get the current
 *        time under those fields (e.g. an application's review or pay date).
 * "sum" terms may end with {field: value}: only the objects at path holding these count (e.g. a month's unpaid rows).
 * "sum" terms may give a number for the value: each object counts as that number (e.g. how many rows are unpaid).
 * "gather" entries may add {field: value} as 4th element: only the objects holding these are gathered (e.g. the rows still unpaid).
 * "counts" entries may hold "at" (a dotted path): the objects there in the user's records are counted ("where" on them); a get answers it over a stored value.
 * "code" may add a number: the code is asked only when what the "pay" takes (its "less" and wallet parts) is at least that (as the pay dialog asks for one).
 * "pay" "less" [[param, field, rate field or null, collection, owner field, field (dotted), {param: value}]...]: when the param is 1, the paid record's field
 *        times its rate field (e.g. a cash coupon, coins) pays up to that of the amount before the wallet (after it when the request holds the last element's
 *        values), in its own units off that field of the user's record (counting and taking at most what it holds); the wallet pays what is left, at most its balance.
 * "pay" "hold": the payment takes and marks nothing; its parts only count for "code" (e.g. a split payment's wallet part, which the card's notify takes).
 * "said" (a text): a save or update answers this reason instead of 保存成功 (e.g. a cancelled follow's 取消关注成功).
 * "cap" {field: [collection, owner field, field (dotted)]}: a get answers field as at most what the ticket user's record there (his "ownerField") holds
 *        in that field, 0 if none (e.g. the cash coupon or coins an order offers, as "less" counts them).
 * "merge" [count field, fields...]: a save without a stored id changes the user's record holding the params' values of those fields, if any,
 *        its count field growing by the param's (e.g. a spec already in the cart); an empty count field counts nothing (e.g. a product collected again).
 * "unpaged": a list whose request sends no pageIndex/pageSize (nor pageindex/pagesize) answers every matching record as one page
 *        (e.g. a form that takes one answer as the whole list), while callers that page keep their pages.
 * "paged" (a key): a list whose request sends pageIndex/pageSize (or pageindex/pagesize) answers its page under that key, paging beside it, over "key" (e.g. a bare list's paging screen).
 * "pages" (a field): a get answers the list under that field of the record (e.g. an attached one) by the request's pageIndex/pageSize,
 *        with pageIndex, pageSize, totalCount and totalPage beside it, as a list answers its page (e.g. a share page's products).
 * "pluck" {field: [param, its field]}: a save puts under field the list of that field of each object in the param's JSON list that holds it
 *        (e.g. pictures sent as {src} objects, which the screen reads back as a list of addresses).
 * "join" entries' its field may be a path below the joined record ("imgList[0]": the first of its list; e.g. a product's first picture).
 * "then" "set" values may be "text$name": that text before the param (named as "params" renamed it; left out when not sent; e.g. a label the reading screen expects first).
 * "strip" {field: text}: a list or get answers field without that text where it begins with it (e.g. a label the stored field holds
 *        and the reading screen adds itself).
 * "lend" {param: [collection, their field, by param, field]}: before the op, that field of the record there whose their field equals the by param goes under param (e.g. a chosen reviewer's name, by his id).
 * "then" entries may hold "each": true: the idParam holds a JSON list, and the entry runs once per element (e.g. the shops picked to follow);
 *        "then" also runs after a success told by the shape's "ok" flag alone (e.g. {IsSuc, Value}).
 * "each" kept params the request lacks are taken from the listed object's field of that name (e.g. each category's sort).
 * "lines" {path: [param, field]}: a save or update also puts each object of the param's JSON list into the record's objects at path whose field equals its (e.g. an order's changed line prices).
 * "then" "set" keys "a.b" whose a holds a list put b into each object of that list (e.g. a flag every line of an order reads).
 * "csv" [fields]: a list or get answers each of these fields holding comma-separated text as the list of its non-empty parts, which "expand" may then expand (e.g. ids a form sent as "3,7,").
 * "passwordField" on a list: the answered records leave that field out, as a get's do (e.g. a search of the users).
 * "ids" fields may be dotted ("a.b.c"): a stored compute gives each object at a.b a new id of its own under c (e.g. an order's lines, which "split" templates take as "$c").
 * "then" entries may hold "sum" {field: [collection, their field, value field]}: the records they set get field as the sum of value field over that collection's records whose their field equals the id (e.g. a pay order's amount, its orders' totals).
 * "counts" entries may hold "row": true: a list counts them on each of its records ("same": that record's fields), over a stored value (e.g. a market's suppliers).
 * "empty" also works on a list: a page with no rows leaves its list out, paging kept (e.g. a search whose screen reads no list as no match).
 * "choose" may be a list of such picks, run in turn (a later one's params over an earlier's); a pick's 5th element {param: value}: it runs only when the request's param has that value (e.g. a form that applies for two roles, each reviewed by its own).
 * "none": a get that finds no record answers success with no result (BaseModle null), not a failure (e.g. an invoice not yet asked for).
 * "held" {field: [collection, {field: value}, template]}: a compute puts under field the template's texts, each "$name" in them taken from the ticket user's first record there (by the route's "owner" field) holding those values ("" where it lacks it), none if he holds none (e.g. a buyer's default address).
 * "children" {field: [collection, id field, up field]}: a save keeps its record's list at field (none sent: none) as that collection's records whose up field is the record's id, in its order: each object's fields go into the record of its id (one without an id is added with a new id, which the object gets too), and the records there under it that the list no longer holds are removed (e.g. sub-categories edited in their parent's form); a remove also removes the records under the removed one, and theirs.
 * op "file": answers the bytes of the file the route's "file" names (a path under the routes file's folder). Failures are Statu -2, or HTTP
 * 400 {"error":...} when plain. No answer is a fixed payload: every answer is computed from the
 * stored records and the request. The host names the app uses reach it through the JVM's hosts
 * file setting (-Djdk.net.hosts.file=stubs/shopapi/hosts), with the server on port 80, and for
 * the https hosts on 443 (startHttps) with a certificate naming them, made by the build's keytool
 * and trusted through the trust store the run gives the JVM (javax.net.ssl.trustStore).
 */
package stub.shopapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopApiServer {
    private static final String[] RESERVED = {"tiket", "ticket", "token", "pageIndex", "pageSize", "pageindex", "pagesize"};

    private final JSONObject routes;
    private final File base;
    private final Map<String, JSONArray> collections = new HashMap<>();
    private final Map<String, JSONObject> tickets = new HashMap<>();
    /** Every ticket the stand-ins of this JVM handed out, with its user's id (see ticketUser). */
    private static final Map<String, String> ISSUED = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> pending = new HashMap<>();
    private static final JSONObject DEFAULT_SHAPE = JSON.parseObject("{\"status\":\"Statu\",\"reason\":\"StatusReson\",\"result\":\"BaseModle\"}");
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private long nextId = 100000;

    public ShopApiServer(File dataFile, File routeFile) throws IOException {
        routes = JSON.parseObject(new String(Files.readAllBytes(routeFile.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        base = routeFile.getAbsoluteFile().getParentFile();
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (String name : data.keySet()) {
            collections.put(name, data.getJSONArray(name));
        }
    }

    public synchronized void start(int port) throws IOException {
        listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
    }

    /**
     * Answers the same routes over https on this port, with the key and certificate of the PKCS12
     * key store named by the system property shopapi.keyStore (password: shopapi.keyStorePassword).
     */
    public synchronized void startHttps(int port) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("shopapi.keyStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("shopapi.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        // Under Robolectric the JDK's TLS tables must be set up before a test puts Conscrypt first
        // (after that they fail to set up), so one engine is made now; once Conscrypt is first, its TLS serves.
        ssl.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        listen(server);
    }

    private void listen(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
    }

    /** Not synchronized: a request being handled waits for the lock, and stop() waits for it. */
    public void stop() {
        List<HttpServer> running;
        synchronized (this) {
            running = new ArrayList<>(servers);
            servers.clear();
        }
        for (HttpServer server : running) {
            server.stop(0);
        }
    }

    /** The id of the user a login handed this ticket to, or null (the chat stand-in's check). */
    public static String ticketUser(String ticket) {
        return ticket == null ? null : ISSUED.get(ticket);
    }

    /** The records of a collection, as the app's requests left them. */
    public synchronized JSONArray records(String collection) {
        return collection(collection);
    }

    /** The last code sent to a phone, as the phone's owner would read it from the SMS. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    private JSONArray collection(String name) {
        JSONArray list = collections.get(name);
        if (list == null) {
            list = new JSONArray();
            collections.put(name, list);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject route = routes.getJSONObject(path);
        JSONObject reply;
        synchronized (this) {
            reply = route == null ? reply(null, 404, "no route " + path, null) : answer(route, params);
        }
        int code = reply.getIntValue("http");
        reply.remove("http");
        Object shaped = reply.containsKey("plain") ? reply.get("plain") : reply;
        String xml = route == null ? null : route.getString("xml");
        byte[] out = shaped instanceof byte[] ? (byte[]) shaped
                : (xml != null && shaped instanceof JSONObject ? xml(xml, (JSONObject) shaped)
                : JSON.toJSONString(shaped, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", shaped instanceof byte[] ? "application/octet-stream"
                : xml != null ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers a request on a route; the reply's "http" member is the HTTP status to send. */
    JSONObject answer(JSONObject route, Map<String, String> params) {
        String refused = route.getJSONObject("pay") == null ? null : overdue(route, paid(route.getJSONObject("pay"), params));
        if (refused != null) {
            return reply(route, -2, refused, null);
        }
        JSONObject reply = run(route, params);
        Object then = route.get("then");
        if ((then != null || route.get("pay") != null) && succeeded(route, reply)) {
            JSONObject user = tickets.get(first(params, "tiket", "ticket", "token"));
            Object me = user == null ? null : user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"));
            for (Object[] t : thens(then, params, me)) {
                JSONObject e = (JSONObject) t[0];
                Object want = t[1];
                want = want != null && e.getString("prefix") != null ? e.getString("prefix") + want : want;
                JSONObject when = e.getJSONObject("when") == null ? new JSONObject() : e.getJSONObject("when");
                for (String param : when.keySet()) {
                    // "when": the entry runs only when the request's param has that value
                    want = when.getString(param).equals(params.get(param)) ? want : null;
                }
                boolean found = false;
                JSONObject keyed = new JSONObject(true);
                put(keyed, e.getJSONObject("set"), params);
                for (Object record : want == null ? new JSONArray() : collection(e.getString("collection"))) {
                    // "key": the record must also hold those "set" values
                    if (String.valueOf(((JSONObject) record).get(e.getString("idField"))).equals(String.valueOf(want))
                            && strings(e, "key").stream().allMatch(k -> String.valueOf(keyed.get(k)).equals(String.valueOf(((JSONObject) record).get(k))))) {
                        put((JSONObject) record, e.getJSONObject("set"), params);
                        stamp((JSONObject) record, e.getJSONObject("now"));
                        total((JSONObject) record, e.getJSONObject("sum"), want);
                        found = true;
                    }
                }
                if (!found && want != null && e.getBooleanValue("add")) {
                    JSONObject added = new JSONObject(true);
                    added.put(e.getString("idField"), want);
                    put(added, e.getJSONObject("set"), params);
                    stamp(added, e.getJSONObject("now"));
                    collection(e.getString("collection")).add(added);
                }
            }
            if (route.getJSONObject("pay") != null && me != null) {
                pay(route.getJSONObject("pay"), params, me);
            }
        }
        return reply;
    }

    /** Each "then" entry with the id it works on (its idParam's value, else the user's); with "each", once per element of the JSON list there. */
    private static List<Object[]> thens(Object then, Map<String, String> params, Object me) {
        List<Object[]> entries = new ArrayList<>();
        for (Object t : then instanceof JSONArray ? (JSONArray) then : then == null ? new JSONArray() : Arrays.asList(then)) {
            JSONObject e = (JSONObject) t;
            Object want = e.getString("idParam") == null ? me : params.get(e.getString("idParam"));
            for (Object one : e.getBooleanValue("each") && want != null ? JSON.parseArray(want.toString()) : Arrays.asList(want)) {
                entries.add(new Object[] {e, one});
            }
        }
        return entries;
    }

    /** Puts the "set" fields into the record: a key "a.b" goes into the object under a (made if missing), a "$name" value takes that param, "text$name" that text before it (left out when not sent). */
    private static void put(JSONObject record, JSONObject set, Map<String, String> params) {
        for (String key : set.keySet()) {
            Object value = set.get(key);
            int at = value instanceof String ? ((String) value).indexOf('$') : -1;
            if (at >= 0 && (value = params.get(((String) set.get(key)).substring(at + 1))) == null) {
                continue;
            }
            value = at > 0 ? ((String) set.get(key)).substring(0, at) + value : value;
            List<JSONObject> into = new ArrayList<>(Collections.singletonList(record));
            String[] steps = key.split("\\.");
            for (int i = 0; i < steps.length - 1; i++) {
                List<JSONObject> next = new ArrayList<>();
                for (JSONObject o : into) {
                    if (o.get(steps[i]) instanceof JSONArray) {
                        next.addAll(at(o.get(steps[i]), "")); // a list there: each of its objects
                        continue;
                    }
                    if (!(o.get(steps[i]) instanceof JSONObject)) {
                        o.put(steps[i], new JSONObject(true));
                    }
                    next.add(o.getJSONObject(steps[i]));
                }
                into = next;
            }
            for (JSONObject o : into) {
                o.put(steps[steps.length - 1], value);
            }
        }
    }

    /** "sum" {field: [collection, their field, value field]} of a "then" entry: field becomes the sum of value field over the records there whose their field equals the id. */
    private void total(JSONObject record, JSONObject sum, Object id) {
        for (String field : sum == null ? Collections.<String>emptySet() : sum.keySet()) {
            JSONArray s = sum.getJSONArray(field);
            BigDecimal total = BigDecimal.ZERO;
            for (Object o : match(collection(s.getString(0)), new HashMap<>(), s.getString(1), id)) {
                total = ((JSONObject) o).get(s.getString(2)) == null ? total : total.add(((JSONObject) o).getBigDecimal(s.getString(2)));
            }
            record.put(field, total);
        }
    }

    /** "now" {field: date pattern} of a "then" entry or a mark: puts the current time in that pattern under each field. */
    private static void stamp(JSONObject record, JSONObject now) {
        for (String field : now == null ? Collections.<String>emptySet() : now.keySet()) {
            record.put(field, new SimpleDateFormat(now.getString(field)).format(new Date()));
        }
    }

    /** "pay": the paid record's amount comes off the user's credits ("less") and wallet, and the "mark" entries mark what it paid. */
    private void pay(JSONObject pay, Map<String, String> params, Object me) {
        JSONObject paid = paid(pay, params);
        JSONArray w = pay.getJSONArray("wallet");
        if (paid == null || pay.getBooleanValue("hold") || w == null && pay.getJSONArray("mark") == null) {
            return;
        }
        JSONObject doc = (JSONObject) paid.clone();
        charge(pay, paid, params, me, true);
        for (Object m : pay.getJSONArray("mark")) {
            // [collection(.path), field (path), source: path in the paid record (or an earlier mark's collection), or a fixed value, set]
            JSONArray e = (JSONArray) m;
            // field and source may be lists of the same length: an object is marked when it matches each pair
            JSONArray fields = e.get(1) instanceof JSONArray ? e.getJSONArray(1) : new JSONArray(Arrays.asList(e.get(1)));
            JSONArray sources = e.get(2) instanceof JSONArray ? e.getJSONArray(2) : new JSONArray(Arrays.asList(e.get(2)));
            String[] from = e.getString(0).split("\\.", 2);
            JSONArray marked = new JSONArray();
            for (JSONObject o : at(collection(from[0]), from.length > 1 ? from[1] : "")) {
                boolean all = true;
                for (int k = 0; k < fields.size(); k++) {
                    all &= marks(o, fields.getString(k), sources.get(k), doc);
                }
                if (all) {
                    put(o, e.getJSONObject(3), params);
                    stamp(o, e.size() > 4 ? e.getJSONObject(4) : null);
                    marked.add(o);
                }
            }
            doc.put(from[0], marked);
        }
    }

    /**
     * What a "pay" takes of the paid record's amount, in turn: each "less" credit whose param is 1 (the paid record's field
     * times its rate field), the wallet (its balance; with "use", only when that param is 1), then the credits whose 7th
     * element's params hold, each at most what is left; with take, each part comes off its field of the user's record.
     */
    private BigDecimal charge(JSONObject pay, JSONObject paid, Map<String, String> params, Object me, boolean take) {
        BigDecimal amount = paid.getBigDecimal(pay.getString("amount"));
        BigDecimal left = amount;
        JSONArray w = pay.getJSONArray("wallet");
        List<JSONArray> parts = new ArrayList<>();
        List<JSONArray> later = new ArrayList<>();
        for (Object o : pay.getJSONArray("less") == null ? new JSONArray() : pay.getJSONArray("less")) {
            // [param, field, rate field (null: 1), collection, owner field, field (dotted), {param: value}: then after the wallet]
            JSONArray e = (JSONArray) o;
            if ("1".equals(params.get(e.getString(0)))) {
                (e.size() > 6 && e.getJSONObject(6).entrySet().stream().allMatch(p -> String.valueOf(p.getValue()).equals(params.get(p.getKey()))) ? later : parts).add(e);
            }
        }
        // "use": the wallet part is taken only when the request's param of that name is 1
        if (w != null && (pay.getString("use") == null || "1".equals(params.get(pay.getString("use"))))) {
            parts.add(new JSONArray(Arrays.asList(null, null, null, w.get(0), w.get(1), w.get(2))));
        }
        parts.addAll(later);
        for (JSONArray e : left == null ? new ArrayList<JSONArray>() : parts) {
            int dot = e.getString(5).lastIndexOf('.');
            String field = e.getString(5).substring(dot + 1);
            List<JSONObject> held = at(new JSONArray(match(collection(e.getString(3)), new HashMap<>(), e.getString(4), me)), dot < 0 ? "" : e.getString(5).substring(0, dot));
            // a credit offers the paid record's field (units worth its rate field each) up to what the user holds, the wallet its balance
            BigDecimal rate = e.get(2) == null ? BigDecimal.ONE : paid.getBigDecimal(e.getString(2));
            BigDecimal have = holding(e.getString(3), e.getString(4), e.getString(5), me);
            BigDecimal units = e.get(1) == null ? have : paid.getBigDecimal(e.getString(1)) == null ? null : paid.getBigDecimal(e.getString(1)).min(have);
            if (units == null || rate == null || rate.signum() <= 0) {
                continue;
            }
            units = units.multiply(rate).compareTo(left) > 0 ? left.divide(rate, 2, RoundingMode.HALF_UP) : units;
            left = left.subtract(units.multiply(rate).min(left));
            for (JSONObject h : take ? held : new ArrayList<JSONObject>()) {
                BigDecimal had = h.getBigDecimal(field);
                if (had != null) {
                    h.put(field, had.subtract(units.min(had.max(BigDecimal.ZERO))));
                    moved(e.getString(3) + "." + e.getString(5), me, had, h.getBigDecimal(field), paid.get(pay.getString("idField")), pay.getString("ledger"));
                }
            }
        }
        return amount == null ? BigDecimal.ZERO : amount.subtract(left);
    }

    /**
     * "ledger": a balance ("collection.field", dotted) of the owner went from had to now (by a "pay", "take" or "give"); the routes file's
     * "ledger" entry for that balance keeps the move as a row of its collection, first: its "row" filled from the move (see fill).
     */
    private void moved(String balance, Object owner, BigDecimal had, BigDecimal now, Object ref, String word) {
        if (word != null && !balance.contains(" ")) {
            moved(balance + " " + word, owner, had, now, ref, word); // an entry for this word's moves alone (e.g. withdrawals)
        }
        JSONObject spec = routes.getJSONObject("ledger") == null ? null : routes.getJSONObject("ledger").getJSONObject(balance);
        if (spec == null || had == null || now == null || had.compareTo(now) == 0) {
            return;
        }
        JSONObject move = new JSONObject(true);
        move.putAll(spec.getJSONObject(now.compareTo(had) > 0 ? "in" : "out"));
        move.put("owner", owner);
        move.put("amount", now.subtract(had).abs().setScale(2, RoundingMode.HALF_UP));
        move.put("balance", now.setScale(2, RoundingMode.HALF_UP));
        move.put("ref", ref);
        move.put("word", word == null ? "" : word);
        Date at = new Date();
        JSONObject dates = spec.getJSONObject("now") == null ? new JSONObject() : spec.getJSONObject("now");
        for (String name : dates.keySet()) {
            move.put(name, new SimpleDateFormat(dates.getString(name)).format(at));
        }
        JSONObject row = (JSONObject) fill(spec.get("row"), move);
        JSONArray rows = collection(spec.getString("collection"));
        String into = spec.getString("into");
        for (Object o : into == null ? new JSONArray() : rows) {
            // "into": the row's list goes first in that list of the record holding the row's other fields (e.g. the owner's month)
            if (((JSONObject) o).get(into) instanceof JSONArray
                    && row.keySet().stream().allMatch(k -> k.equals(into) || String.valueOf(row.get(k)).equals(String.valueOf(((JSONObject) o).get(k))))) {
                ((JSONObject) o).getJSONArray(into).addAll(0, row.getJSONArray(into));
                return;
            }
        }
        rows.add(0, row);
    }

    /** A "ledger" row: the template with each "$name" in its texts taken from the move (a text that is one "$name" takes the value itself). */
    private static Object fill(Object node, JSONObject move) {
        if (node instanceof JSONArray) {
            JSONArray list = new JSONArray();
            ((JSONArray) node).forEach(o -> list.add(fill(o, move)));
            return list;
        }
        if (node instanceof JSONObject) {
            JSONObject o = new JSONObject(true);
            ((JSONObject) node).forEach((k, v) -> o.put(k, fill(v, move)));
            return o;
        }
        if (!(node instanceof String) || ((String) node).matches("\\$\\w+")) {
            return node instanceof String ? move.get(((String) node).substring(1)) : node;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\w+)").matcher((String) node);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(String.valueOf(move.get(m.group(1)))));
        }
        return m.appendTail(text).toString();
    }

    /** What the user (me) holds in that field (dotted) of his record in the collection (its owner field his), at least 0; none: 0. */
    private BigDecimal holding(String collection, String owner, String path, Object me) {
        int dot = path.lastIndexOf('.');
        List<JSONObject> held = at(new JSONArray(match(collection(collection), new HashMap<>(), owner, me)), dot < 0 ? "" : path.substring(0, dot));
        BigDecimal value = held.isEmpty() ? null : held.get(0).getBigDecimal(path.substring(dot + 1));
        return value == null ? BigDecimal.ZERO : value.max(BigDecimal.ZERO);
    }

    /** Whether every object at the field's path in o holds one of the source's values (a path in the paid record or an earlier mark's collection, or a fixed value). */
    private static boolean marks(JSONObject o, String field, Object source, JSONObject doc) {
        List<String> values = new ArrayList<>();
        String path = source instanceof String ? (String) source : null;
        int dot = path == null ? -1 : path.lastIndexOf('.');
        for (JSONObject s : path == null ? new ArrayList<JSONObject>() : at(doc, dot < 0 ? "" : path.substring(0, dot))) {
            if (s.get(path.substring(dot + 1)) != null) {
                values.add(String.valueOf(s.get(path.substring(dot + 1))));
            }
        }
        if (path == null) {
            values.add(String.valueOf(source));
        }
        dot = field.lastIndexOf('.');
        List<JSONObject> parts = at(o, dot < 0 ? "" : field.substring(0, dot));
        boolean all = !parts.isEmpty();
        for (JSONObject part : parts) {
            all &= values.contains(String.valueOf(part.get(field.substring(dot + 1))));
        }
        return all;
    }

    /** The record a "pay" pays: the first record of its "find" collections whose idField equals the param. */
    private JSONObject paid(JSONObject pay, Map<String, String> params) {
        JSONObject paid = null;
        for (String c : strings(pay, "find")) {
            paid = paid != null ? paid : find(collection(c), pay.getString("idField"), params.get(pay.getString("idParam")), null, null);
        }
        return paid;
    }

    /** "due" [field, value, reason]: the reason when the record holds that field with another value, else null. */
    private static String overdue(JSONObject route, JSONObject record) {
        JSONArray due = route.getJSONArray("due");
        return due == null || record == null || record.get(due.getString(0)) == null
                || due.getString(1).equals(record.getString(due.getString(0))) ? null : due.getString(2);
    }

    /** The key of the reply's status ("Statu" unless the route's shape names another). */
    private static String shapeKey(JSONObject route) {
        return route.get("shape") instanceof JSONObject ? ((JSONObject) route.get("shape")).getString("status") : "Statu";
    }

    /** Whether the reply tells success: its status 1, or (a shape without a status) its "ok" flag true. */
    private static boolean succeeded(JSONObject route, JSONObject reply) {
        String ok = route.get("shape") instanceof JSONObject ? ((JSONObject) route.get("shape")).getString("ok") : null;
        return Integer.valueOf(1).equals(reply.get(shapeKey(route))) || ok != null && Boolean.TRUE.equals(reply.get(ok));
    }

    private JSONObject run(JSONObject route, Map<String, String> params) {
        JSONObject user = null;
        String ticket = first(params, "tiket", "ticket", "token");
        if (ticket != null) {
            user = tickets.get(ticket);
        }
        if (route.getBooleanValue("login") && user == null) {
            return reply(route, -1, "登录已失效，请重新登录", null);
        }
        Map<String, Object> structured = new HashMap<>();
        if (route.getString("json") != null && params.get(route.getString("json")) != null) {
            JSONObject model = JSON.parseObject(params.remove(route.getString("json")));
            for (Map.Entry<String, Object> e : model.entrySet()) {
                if (e.getValue() != null) {
                    params.put(e.getKey(), String.valueOf(e.getValue()));
                }
                if (!(e.getValue() instanceof String)) {
                    structured.put(e.getKey(), e.getValue());
                }
            }
        }
        String sentPassword = null;
        for (String name : strings(route, "des")) {
            if (params.get(name) != null) {
                sentPassword = name.equals(route.getString("passwordParam")) ? params.get(name) : sentPassword;
                params.put(name, decryptDes(params.get(name), route.getString("desKey")));
            }
        }
        for (Object g : route.getJSONArray("guard") == null ? new JSONArray() : route.getJSONArray("guard")) {
            // [param, collection, owner field, field, "=" or "<=", reason]: the param against that field of the user's record there
            JSONArray t = (JSONArray) g;
            Object userId = user == null ? null : user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"));
            // "in": the record there is anyone's whose owner field is the param (e.g. a payee who is a user), not the user's
            Object who = "in".equals(t.getString(4)) ? params.get(t.getString(0)) : userId;
            List<Object> mine = who == null ? new ArrayList<>() : match(collection(t.getString(1)), new HashMap<>(), t.getString(2), who);
            Object have = mine.isEmpty() ? null : ((JSONObject) mine.get(0)).get(t.getString(3));
            String value = "=".equals(t.getString(4)) ? params.remove(t.getString(0)) : params.get(t.getString(0));
            boolean ok;
            try {
                ok = value != null && have != null && (!"<=".equals(t.getString(4)) ? value.equals(String.valueOf(have))
                        : new BigDecimal(value).compareTo(new BigDecimal(String.valueOf(have))) <= 0);
            } catch (NumberFormatException e) {
                ok = false;
            }
            if (!ok) {
                return reply(route, -2, t.getString(5), null);
            }
        }
        List<String> code = strings(route, "code");
        String phone = null;
        JSONObject bill = code.size() < 3 ? null : paid(route.getJSONObject("pay"), params);
        Object payer = user == null ? null : user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"));
        if (!code.isEmpty() && (bill == null || charge(route.getJSONObject("pay"), bill, params, payer, false).doubleValue() >= Double.parseDouble(code.get(2)))) {
            // the phone param, or else that field of the ticket's user
            phone = params.get(code.get(0)) != null || user == null ? params.get(code.get(0)) : user.getString(code.get(0));
            String sent = codes.get(phone);
            if (sent == null || !sent.equals(params.remove(code.get(1)))) {
                return reply(route, -2, "验证码错误", null);
            }
            codes.remove(phone);
        }
        String op = route.getString("op");
        Object pick;
        while ((pick = route.getString("opParam") == null ? null : route.getJSONObject("ops").get(params.remove(route.getString("opParam")))) instanceof JSONObject) {
            // the param's value picks other route options (which may name another opParam)
            JSONObject picked = new JSONObject(true);
            picked.putAll(route);
            picked.remove("opParam");
            picked.putAll((JSONObject) pick);
            route = picked;
            op = route.getString("op");
        }
        if (pick != null) {
            op = pick.toString();
        }
        JSONObject unsent = route.getJSONObject("unsent") == null ? new JSONObject() : route.getJSONObject("unsent");
        for (String param : unsent.keySet()) {
            params.putIfAbsent(param, unsent.getString(param));
        }
        JSONObject renames = route.getJSONObject("params");
        if (renames != null) {
            for (String from : renames.keySet()) {
                if (params.containsKey(from)) {
                    params.put(renames.getString(from), params.remove(from));
                }
            }
        }
        JSONArray chooses = route.getJSONArray("choose");
        for (Object choice : chooses == null ? new JSONArray() : chooses.get(0) instanceof JSONArray ? chooses : Collections.singletonList(chooses)) {
            JSONArray picks = (JSONArray) choice;
            JSONObject when = picks.size() > 4 ? picks.getJSONObject(4) : new JSONObject();
            boolean runs = true;
            for (String param : when.keySet()) {
                // a pick's {param: value}: it runs only when the request's param has that value
                runs &= when.getString(param).equals(params.get(param));
            }
            JSONObject chosen = null;
            for (Object bit : runs ? picks.getJSONArray(2) : new JSONArray()) {
                // "choose": the first record carrying the first of the bits that any record carries lends its fields as params
                for (Object o : chosen == null ? collection(picks.getString(0)) : new JSONArray()) {
                    chosen = chosen == null && (((JSONObject) o).getLongValue(picks.getString(1)) >> ((Number) bit).intValue() & 1) == 1 ? (JSONObject) o : chosen;
                }
            }
            for (String param : chosen == null ? Collections.<String>emptySet() : picks.getJSONObject(3).keySet()) {
                if (chosen.get(picks.getJSONObject(3).getString(param)) != null) {
                    params.put(param, String.valueOf(chosen.get(picks.getJSONObject(3).getString(param))));
                }
            }
        }
        JSONObject lent = route.getJSONObject("me") == null ? new JSONObject() : route.getJSONObject("me");
        for (String param : user == null ? Collections.<String>emptySet() : lent.keySet()) {
            // "me": the ticket user's fields lent as params
            if (user.get(lent.getString(param)) != null) {
                params.put(param, String.valueOf(user.get(lent.getString(param))));
            }
        }
        JSONObject lend = route.getJSONObject("lend") == null ? new JSONObject() : route.getJSONObject("lend");
        for (String param : lend.keySet()) {
            // "lend": a field of the record the by param names (e.g. a chosen reviewer's, by his id)
            JSONArray l = lend.getJSONArray(param);
            JSONObject from = find(collection(l.getString(0)), l.getString(1), params.get(l.getString(2)), null, null);
            if (from != null && from.get(l.getString(3)) != null) {
                params.put(param, String.valueOf(from.get(l.getString(3))));
            }
        }
        String token = route.getString("tokenParam") == null ? null : params.get(route.getString("tokenParam"));
        if (token != null && pending.containsKey(token)) {
            params.putAll(pending.get(token));
        }
        JSONArray records = collection(route.getString("collection"));
        String idField = route.getString("idField") == null ? "id" : route.getString("idField");
        String idParam = route.getString("idParam") == null ? idField : route.getString("idParam");
        String owner = route.getString("owner");
        Object ownerId = user == null || owner == null ? null : user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"));
        String key = route.getString("key");
        List<String> each = strings(route, "each");
        if (!each.isEmpty() && params.get(each.get(0)) != null) {
            // "each": the op once per listed id (or, with the list blank, per record matching the rest)
            String list = params.remove(each.get(0));
            JSONObject one = new JSONObject(true);
            one.putAll(route);
            one.remove("each");
            one.remove("opParam");
            one.put("op", op);
            List<Object> ids = new ArrayList<>();
            List<Object> sent = list.trim().isEmpty() ? new ArrayList<>() : JSON.parseArray(list);
            String reason = "成功";
            for (Object o : list.trim().isEmpty() ? like(route, params, records, owner, ownerId) : sent) {
                ids.add(list.trim().isEmpty() ? ((JSONObject) o).get(idField) : o instanceof JSONObject ? ((JSONObject) o).get(each.get(1)) : o);
            }
            for (int i = 0; i < ids.size(); i++) {
                Object id = ids.get(i);
                Map<String, String> p = new LinkedHashMap<>();
                if (ticket != null) {
                    p.put("tiket", ticket);
                }
                for (String kept : each.subList(2, each.size())) {
                    if (params.get(kept) != null) {
                        p.put(kept, params.get(kept));
                    } else if (i < sent.size() && sent.get(i) instanceof JSONObject && ((JSONObject) sent.get(i)).get(kept) != null) {
                        p.put(kept, String.valueOf(((JSONObject) sent.get(i)).get(kept)));
                    }
                }
                p.put(list.trim().isEmpty() ? idParam : each.get(1), String.valueOf(id));
                JSONObject done = answer(one, p);
                if (done.getIntValue(DEFAULT_SHAPE.getString("status")) != 1) {
                    return done;
                }
                reason = done.getString(DEFAULT_SHAPE.getString("reason"));
            }
            JSONObject result = new JSONObject(true);
            result.put("count", ids.size());
            return reply(route, 1, reason, result);
        }
        switch (op == null ? "" : op) {
            case "list": {
                List<Object> found = like(route, params, records, owner, ownerId);
                List<Object> filled = new ArrayList<>();
                for (Object o : found) {
                    JSONObject one = derive(route, (JSONObject) o, idField, user);
                    one.remove(route.getString("passwordField"));
                    counts(route, one, owner, ownerId, true);
                    filled.add(one);
                }
                found = filled;
                JSONObject sort = route.getJSONObject("sort") == null ? new JSONObject() : route.getJSONObject("sort");
                for (String param : sort.keySet()) {
                    String field = sort.getJSONObject(param).getString(String.valueOf(params.get(param)));
                    if (field != null) {
                        String name = field.replace("-", "");
                        // numbers by value; where a value is other text (e.g. a time), as text
                        Comparator<Object> by = found.stream().anyMatch(o -> ((JSONObject) o).get(name) instanceof String && !((JSONObject) o).getString(name).matches("-?[0-9.]+"))
                                ? Comparator.comparing(o -> ((JSONObject) o).getString(name), Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                                : Comparator.comparingDouble(o -> ((JSONObject) o).getDoubleValue(name));
                        found.sort(field.startsWith("-") ? by.reversed() : by);
                    }
                }
                if (route.getJSONObject("group") != null) {
                    found = group(found, route.getJSONObject("group"));
                }
                int size = intParam(params, "pageSize", intParam(params, "pagesize", 10));
                boolean sentPage = Arrays.stream(RESERVED).filter(k -> k.startsWith("page")).anyMatch(params::containsKey);
                if (route.getBooleanValue("unpaged") && !sentPage) {
                    size = Math.max(1, found.size()); // "unpaged": a request with no paging params gets every match
                }
                int index = Math.max(1, intParam(params, "pageIndex", intParam(params, "pageindex", 1)));
                JSONArray page = new JSONArray();
                for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
                    page.add(attach(route, (JSONObject) found.get(i)));
                }
                // "paged": a request that sends a page gets it under that key, with its paging
                List<String> keys = sentPage && route.getString("paged") != null ? strings(route, "paged") : strings(route, "key");
                // a list with no rows says so (a screen shows the reason on an empty list)
                String listed = page.isEmpty() ? "暂无记录" : "成功";
                if (keys.contains("")) {
                    return reply(route, 1, listed, page);
                }
                JSONObject paging = new JSONObject(true);
                paging.put("pageIndex", index);
                paging.put("pageSize", size);
                paging.put("totalCount", found.size());
                paging.put("totalPage", (found.size() + size - 1) / size);
                JSONObject result = new JSONObject(true);
                // "empty" on a list: no rows, no list (a screen that reads a missing list as no match)
                for (String name : page.isEmpty() && route.getBooleanValue("empty") ? new ArrayList<String>() : keys.isEmpty() ? Arrays.asList("list") : keys) {
                    result.put(name, page);
                }
                if (route.getString("paging") != null) {
                    result.put(route.getString("paging"), paging);
                } else {
                    result.putAll(paging);
                }
                counts(route, result, owner, ownerId, false);
                if (route.getJSONObject("sum") != null) {
                    // "sum" on a list: over every matching record (all pages), as "list"
                    JSONObject all = new JSONObject(true);
                    all.put("list", new JSONArray(found));
                    sum(all, route.getJSONObject("sum"));
                    all.remove("list");
                    result.putAll(all);
                }
                for (String field : found.isEmpty() ? new ArrayList<String>() : strings(route, "head")) {
                    result.put(field, ((JSONObject) found.get(0)).get(field));
                }
                return reply(route, 1, listed, result);
            }
            case "get": {
                JSONObject read = route.getJSONObject("read") == null ? new JSONObject() : route.getJSONObject("read");
                for (String name : read.keySet()) {
                    // "read": a param found in another's text (e.g. a user's id in his card's link), when a record holds it
                    JSONArray r = read.getJSONArray(name);
                    java.util.regex.Matcher in = java.util.regex.Pattern.compile(r.getString(1)).matcher(String.valueOf(params.get(r.getString(0))));
                    params.remove(name);
                    if (in.matches() && find(collection(r.getString(2)), r.getString(3), in.group(1), null, null) != null) {
                        params.put(name, in.group(1));
                    }
                }
                if (route.getBooleanValue("ownId") && params.get(idParam) == null && user != null) {
                    // "ownId": without an id, the user's own id is the id
                    params.put(idParam, String.valueOf(user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"))));
                }
                // "empty" on a get by the user's own id: none found is his empty record, not another collection's
                boolean mine = route.getBooleanValue("empty") && user != null && params.get(idParam) != null
                        && params.get(idParam).equals(String.valueOf(user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"))));
                // without an id, an owned route gets the user's own record ("first": an unowned one the first matching)
                List<Object> own = params.get(idParam) == null && (ownerId != null || route.getBooleanValue("first"))
                        ? (ownerId != null ? match(records, new HashMap<>(), owner, ownerId) : like(route, params, records, owner, null)) : null;
                JSONObject record = own != null ? (own.isEmpty() ? null : (JSONObject) own.get(0))
                        : find(records, idField, params.get(idParam), owner, ownerId);
                for (String other : own == null && !mine ? strings(route, "also") : new ArrayList<String>()) {
                    JSONArray by = other.startsWith("[") ? JSON.parseArray(other) : new JSONArray(Arrays.<Object>asList(other, idField));
                    record = record != null ? record : find(collection(by.getString(0)), by.getString(1), params.get(idParam), owner, ownerId);
                }
                if (route.getJSONObject("made") != null && own == null && params.get(idParam) != null && !params.get(idParam).isEmpty()) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(route.getJSONObject("made").toJSONString());
                    StringBuffer text = new StringBuffer();
                    boolean sent = true;
                    while (m.find()) {
                        sent = sent && params.get(m.group(1)) != null;
                        String value = JSON.toJSONString(String.valueOf(params.get(m.group(1))));
                        m.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(value.substring(1, value.length() - 1)));
                    }
                    if (record == null && sent) {
                        records.add(record = new JSONObject(true));
                    }
                    for (Map.Entry<String, Object> e : sent ? JSON.parseObject(m.appendTail(text).toString()).entrySet() : new JSONObject().entrySet()) {
                        record.putIfAbsent(e.getKey(), e.getValue());
                    }
                }
                if (overdue(route, record) != null) {
                    return reply(route, -2, overdue(route, record), null);
                }
                if (route.getBooleanValue("self") && params.get(idParam) == null && user != null) {
                    record = new JSONObject(true);
                    record.putAll(user);
                    record.remove(route.getString("passwordField"));
                }
                if (record == null && (own != null || mine) && route.getBooleanValue("empty")) {
                    record = new JSONObject(true);
                    if (ownerId != null) {
                        record.put(owner, ownerId);
                    }
                }
                record = record == null ? null : attach(route, derive(route, record, idField, user));
                String pages = route.getString("pages");
                if (record != null && pages != null) {
                    // "pages": the record's list there, paged as a list is, with the same paging info beside it
                    JSONArray all = record.get(pages) instanceof JSONArray ? record.getJSONArray(pages) : new JSONArray();
                    int size = intParam(params, "pageSize", intParam(params, "pagesize", 10));
                    int index = Math.max(1, intParam(params, "pageIndex", intParam(params, "pageindex", 1)));
                    record.put(pages, new JSONArray(all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size))));
                    record.put("pageIndex", index);
                    record.put("pageSize", size);
                    record.put("totalCount", all.size());
                    record.put("totalPage", (all.size() + size - 1) / size);
                }
                if (record != null && route.getString("passwordField") != null) {
                    record.remove(route.getString("passwordField"));
                }
                JSONObject over = route.getJSONObject("over") == null ? new JSONObject() : route.getJSONObject("over");
                for (String field : record == null ? Collections.<String>emptySet() : over.keySet()) {
                    JSONArray v = over.getJSONArray(field);
                    String by = params.get(v.getString(5));
                    JSONObject kept = by == null ? null : find(collection(v.getString(0)), v.getString(1), String.valueOf(record.get(v.getString(2))), v.getString(4), by);
                    String[] in = field.split("\\.");
                    if (kept != null && kept.get(v.getString(3)) != null && in.length == 1) {
                        record.put(field, kept.get(v.getString(3)));
                    } else if (kept != null && kept.get(v.getString(3)) != null && record.get(in[0]) != null) {
                        // a dotted field "a.b.c": c of each object at b, in a copy of a (a JSON text stays text)
                        Object top = record.get(in[0]);
                        Object doc = JSON.parse(top instanceof String ? (String) top : JSON.toJSONString(top));
                        for (JSONObject o : at(doc, String.join(".", Arrays.asList(in).subList(1, in.length - 1)))) {
                            o.put(in[in.length - 1], kept.get(v.getString(3)));
                        }
                        record.put(in[0], top instanceof String ? JSON.toJSONString(doc) : doc);
                    }
                }
                JSONObject cap = route.getJSONObject("cap") == null ? new JSONObject() : route.getJSONObject("cap");
                for (String field : record == null || user == null ? Collections.<String>emptySet() : cap.keySet()) {
                    // "cap": the record's figure, at most what the ticket user holds (e.g. a coupon an order offers)
                    JSONArray c = cap.getJSONArray(field);
                    if (record.getBigDecimal(field) != null) {
                        record.put(field, record.getBigDecimal(field).min(holding(c.getString(0), c.getString(1), c.getString(2),
                                user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField")))));
                    }
                }
                if (record != null && route.getJSONObject("counts") != null) {
                    for (String name : route.getJSONObject("counts").keySet()) {
                        // an "at" count is worked out even where the record stores one (e.g. what paying changes)
                        if (route.getJSONObject("counts").getJSONObject(name).get("at") != null) {
                            record.remove(name);
                        }
                    }
                    JSONObject counted = new JSONObject(true);
                    counted.putAll(record);
                    counts(route, counted, owner, ownerId, false);
                    counted.putAll(record);
                    record = counted;
                }
                if (record != null && route.get("answer") instanceof String) {
                    return reply(route, 1, "成功", record.get(route.getString("answer")));
                }
                if (record != null && route.get("answer") instanceof JSONObject) {
                    JSONObject picked = new JSONObject(true);
                    for (String name : route.getJSONObject("answer").keySet()) {
                        String field = route.getJSONObject("answer").getString(name);
                        picked.put(name, field.contains(".") ? JSONPath.eval(record, "$." + field) : record.get(field));
                    }
                    record = picked;
                }
                if (record != null && route.getString("qr") != null) {
                    byte[] png = png(record.getString(route.getString("qr")));
                    return png == null ? reply(route, -2, missing(route), null) : reply(route, 1, "成功", png);
                }
                if (record != null && route.getString("bytes") != null) {
                    return reply(route, 1, "成功", Base64.getDecoder().decode(record.getString(route.getString("bytes"))));
                }
                if (record == null && route.getBooleanValue("none")) {
                    return reply(route, 1, "成功", null);
                }
                return record == null ? reply(route, -2, missing(route), null) : reply(route, 1, "成功", record);
            }
            case "save":
            case "update": {
                if (route.getBooleanValue("blank") && ("0".equals(params.get(idParam)) || "".equals(params.get(idParam)))) {
                    params.remove(idParam);
                }
                // "own": without an id, the user's own record
                List<Object> mine = route.getBooleanValue("own") && params.get(idParam) == null && ownerId != null
                        ? match(records, new HashMap<>(), owner, ownerId) : null;
                JSONObject record = mine != null ? (mine.isEmpty() ? null : (JSONObject) mine.get(0))
                        : find(records, idField, params.get(idParam), owner, ownerId);
                List<String> merge = strings(route, "merge");
                for (Object o : record != null || merge.isEmpty() ? new ArrayList<>() : match(records, new HashMap<>(), owner, ownerId)) {
                    // "merge": the user's record of the same fields takes the count added to its own
                    JSONObject same = new JSONObject();
                    for (String field : merge.subList(1, merge.size())) {
                        same.put(field, params.get(field));
                    }
                    if (record == null && holds((JSONObject) o, same)) {
                        record = (JSONObject) o;
                        if (!merge.get(0).isEmpty()) {
                            BigDecimal sum = new BigDecimal(String.valueOf(record.getOrDefault(merge.get(0), 0))).add(new BigDecimal(params.get(merge.get(0))));
                            params.put(merge.get(0), sum.toPlainString());
                            structured.put(merge.get(0), sum);
                        }
                    }
                }
                if (record == null && op.equals("update")) {
                    return reply(route, -2, missing(route), null);
                }
                if (overdue(route, record) != null) {
                    return reply(route, -2, overdue(route, record), null);
                }
                if (record == null) {
                    record = new JSONObject(true);
                    record.put(idField, params.get(idParam) != null ? params.get(idParam) : (Object) nextId++);
                    records.add(record);
                    for (String field : strings(route, "created")) {
                        record.put(field, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    }
                }
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!reserved(e.getKey()) && !e.getKey().equals(idParam)) {
                        record.put(e.getKey(), typed(structured, e.getKey(), e.getValue()));
                    }
                }
                JSONObject pluck = route.getJSONObject("pluck") == null ? new JSONObject() : route.getJSONObject("pluck");
                for (String field : pluck.keySet()) {
                    JSONArray p = pluck.getJSONArray(field);
                    String sent = params.get(p.getString(0));
                    if (sent != null && sent.startsWith("[")) {
                        JSONArray values = new JSONArray();
                        at(JSON.parseArray(sent), "").stream().filter(o -> o.get(p.getString(1)) != null).forEach(o -> values.add(o.get(p.getString(1))));
                        record.put(field, values);
                    }
                }
                if (ownerId != null) {
                    record.put(owner, ownerId);
                }
                JSONObject lookups = route.getJSONObject("lookup") == null ? new JSONObject() : route.getJSONObject("lookup");
                for (String path : lookups.keySet()) {
                    at(record, path).forEach(o -> lookup(o, lookups.getJSONObject(path)));
                }
                if (route.getJSONObject("set") != null) {
                    record.putAll(route.getJSONObject("set"));
                }
                JSONObject given = route.getJSONObject("given") == null ? new JSONObject() : route.getJSONObject("given");
                for (String param : given.keySet()) {
                    if (params.get(param) != null && !params.get(param).isEmpty()) {
                        record.putAll(given.getJSONObject(param));
                    }
                }
                JSONObject url = route.getJSONObject("url");
                for (String field : url == null ? Collections.<String>emptySet() : url.keySet()) {
                    record.put(field, url.getString(field) + record.get(idField));
                }
                for (Object g : route.getJSONArray("take") == null || ownerId == null ? new JSONArray() : route.getJSONArray("take")) {
                    JSONArray t = (JSONArray) g;
                    for (Object o : match(collection(t.getString(1)), new HashMap<>(), t.getString(2), ownerId)) {
                        for (int i = 3; i < t.size(); i++) {
                            BigDecimal had = ((JSONObject) o).getBigDecimal(t.getString(i));
                            ((JSONObject) o).put(t.getString(i), had == null ? null : had.subtract(new BigDecimal(params.get(t.getString(0)))));
                            moved(t.getString(1) + "." + t.getString(i), ownerId, had, ((JSONObject) o).getBigDecimal(t.getString(i)), record.get(route.getString("tell") == null ? idField : route.getString("tell")), route.getString("ledger"));
                        }
                    }
                }
                for (Object g : route.getJSONArray("give") == null ? new JSONArray() : route.getJSONArray("give")) {
                    // [param, collection, match field, id param ("": the user), fields...]: the param's number is added there
                    JSONArray t = (JSONArray) g;
                    Object to = t.getString(3).isEmpty() ? ownerId : params.get(t.getString(3));
                    List<Object> held = to == null ? new ArrayList<>() : match(collection(t.getString(1)), new HashMap<>(), t.getString(2), to);
                    if (to != null && held.isEmpty()) {
                        // a receiver without a record there starts one at 0 (e.g. a user's first wallet)
                        JSONObject fresh = new JSONObject(true);
                        fresh.put(t.getString(2), to);
                        for (int i = 4; i < t.size(); i++) {
                            fresh.put(t.getString(i), BigDecimal.ZERO);
                        }
                        collection(t.getString(1)).add(fresh);
                        held.add(fresh);
                    }
                    for (Object o : held) {
                        for (int i = 4; i < t.size(); i++) {
                            BigDecimal had = ((JSONObject) o).getBigDecimal(t.getString(i));
                            ((JSONObject) o).put(t.getString(i), had == null ? null : had.add(new BigDecimal(params.get(t.getString(0)))));
                            moved(t.getString(1) + "." + t.getString(i), to, had, ((JSONObject) o).getBigDecimal(t.getString(i)), record.get(route.getString("tell") == null ? idField : route.getString("tell")), route.getString("ledger"));
                        }
                    }
                }
                JSONObject copy = route.getJSONObject("copy") == null ? new JSONObject() : route.getJSONObject("copy");
                for (String field : copy.keySet()) {
                    String[] in = field.split("\\.", 2);
                    if (params.get(copy.getString(field)) != null && in.length > 1) {
                        JSONObject inner = new JSONObject(true);
                        inner.putAll(record.get(in[0]) instanceof JSONObject ? record.getJSONObject(in[0]) : new JSONObject());
                        inner.put(in[1], typed(structured, copy.getString(field), params.get(copy.getString(field))));
                        record.put(in[0], inner);
                    } else if (params.get(copy.getString(field)) != null) {
                        record.put(field, typed(structured, copy.getString(field), params.get(copy.getString(field))));
                    }
                }
                JSONObject lines = route.getJSONObject("lines") == null ? new JSONObject() : route.getJSONObject("lines");
                for (String path : lines.keySet()) {
                    // "lines": each object sent in the param's list goes into the record's objects at path with the same match field
                    JSONArray l = lines.getJSONArray(path);
                    String sent = params.get(l.getString(0));
                    for (JSONObject line : sent != null && sent.startsWith("[") ? at(JSON.parseArray(sent), "") : new ArrayList<JSONObject>()) {
                        at(record, path).stream().filter(o -> line.get(l.getString(1)) != null
                                && String.valueOf(line.get(l.getString(1))).equals(String.valueOf(o.get(l.getString(1))))).forEach(o -> o.putAll(line));
                    }
                }
                JSONObject children = route.getJSONObject("children") == null ? new JSONObject() : route.getJSONObject("children");
                for (String field : children.keySet()) {
                    // "children": the list at field becomes that collection's records under this one, in its order, where the first of them stood
                    JSONArray c = children.getJSONArray(field);
                    JSONArray there = collection(c.getString(0));
                    List<Object> under = match(there, new HashMap<>(), c.getString(2), record.get(idField));
                    int pos = under.isEmpty() ? there.size() : there.indexOf(under.get(0));
                    there.removeIf(o -> under.stream().anyMatch(u -> u == o));
                    if (params.get(field) == null) {
                        record.remove(field);
                    }
                    for (JSONObject o : at(record.get(field), "")) {
                        Object id = o.get(c.getString(1));
                        JSONObject kid = (JSONObject) under.stream().filter(u -> id != null && String.valueOf(id).equals(String.valueOf(((JSONObject) u).get(c.getString(1))))).findFirst().orElse(new JSONObject(true));
                        o.put(c.getString(1), id != null ? id : (Object) nextId++);
                        kid.putAll(o);
                        kid.put(c.getString(2), record.get(idField));
                        if (ownerId != null) {
                            kid.put(owner, ownerId);
                        }
                        there.add(pos++, kid);
                    }
                }
                JSONObject join = route.getJSONObject("join") == null ? new JSONObject() : route.getJSONObject("join");
                for (String field : join.keySet()) {
                    JSONArray all = join.getJSONArray(field);
                    // a list of entries: tried in turn until one gives a value
                    for (Object entry : all.get(0) instanceof JSONArray ? all : Arrays.asList((Object) all)) {
                        JSONArray j = (JSONArray) entry;
                        String value = params.get(j.getString(2)) != null ? params.get(j.getString(2)) : record.getString(j.getString(2));
                        value = value != null && value.startsWith("[") ? JSON.parseArray(value).getString(0) : value;
                        String[] from = j.getString(0).split("\\.", 2);
                        JSONObject joined = find(new JSONArray(new ArrayList<Object>(at(collection(from[0]), from.length > 1 ? from[1] : ""))),
                                j.getString(1), value, null, null);
                        for (JSONObject o : j.size() > 4 && value != null ? at(collection(from[0]), from.length > 1 ? from[1] : "") : new ArrayList<JSONObject>()) {
                            // "prefix": the record whose match field begins the value
                            String head = o.getString(j.getString(1));
                            joined = joined == null && head != null && !head.isEmpty() && value.startsWith(head) ? o : joined;
                        }
                        if (joined != null) {
                            // a dotted field "a.b": under b of the record's object a (made if missing)
                            String[] to = field.split("\\.", 2);
                            JSONObject into = to.length < 2 ? record : record.get(to[0]) instanceof JSONObject ? record.getJSONObject(to[0]) : new JSONObject(true);
                            // its field may be a path ("imgList[0]": the first of its list)
                            into.put(to[to.length - 1], j.size() > 3 && !j.getString(3).matches("\\w+") ? JSONPath.eval(joined, "$." + j.getString(3)) : joined.get(j.size() > 3 ? j.getString(3) : field));
                            if (to.length > 1) {
                                record.put(to[0], into);
                            }
                            if (into.get(to[to.length - 1]) != null) {
                                break;
                            }
                        }
                    }
                }
                JSONObject format = route.getJSONObject("format") == null ? new JSONObject() : route.getJSONObject("format");
                for (String field : format.keySet()) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(format.getString(field));
                    StringBuffer text = new StringBuffer();
                    while (m.find()) {
                        m.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(record.get(m.group(1)) == null ? "0" : String.valueOf(record.get(m.group(1)))));
                    }
                    record.put(field, m.appendTail(text).toString());
                }
                JSONObject raise = route.getJSONObject("raise") == null ? new JSONObject() : route.getJSONObject("raise");
                for (String field : raise.keySet()) {
                    JSONArray r = raise.getJSONArray(field);
                    JSONObject counted = find(collection(r.getString(0)), r.getString(1), params.get(r.getString(2)), null, null);
                    if (counted != null) {
                        counted.put(field, counted.getIntValue(field) + 1);
                        record.put(field, counted.get(field));
                    }
                }
                JSONObject mirror = route.getJSONObject("mirror");
                if (mirror != null && user != null) {
                    // "mirror": the user's own copy of some of the record's fields in another collection
                    JSONArray there = collection(mirror.getString("collection"));
                    JSONObject fields = mirror.getJSONObject("fields");
                    Object me = user.get(mirror.getString("ownerField"));
                    String theirId = mirror.getString("id");
                    JSONObject kept = find(there, theirId, String.valueOf(record.get(fields.getString(theirId))), mirror.getString("owner"), me);
                    if (kept == null) {
                        kept = new JSONObject(true);
                        there.add(kept);
                    }
                    for (String field : fields.keySet()) {
                        kept.put(field, record.get(fields.getString(field)));
                    }
                    kept.put(mirror.getString("owner"), me);
                    kept.putAll(mirror.getJSONObject("set"));
                }
                JSONObject only = route.getJSONObject("only");
                for (String field : only == null ? new ArrayList<String>() : only.keySet()) {
                    // "only": the other records of the user (or all, unowned) lose that state
                    if (!String.valueOf(only.get(field)).equals(String.valueOf(record.get(field)))) {
                        for (Object other : match(records, new HashMap<>(), owner, ownerId)) {
                            if (other != record) {
                                ((JSONObject) other).put(field, only.get(field));
                            }
                        }
                    }
                }
                for (String field : strings(route, "now")) {
                    record.put(field, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                }
                for (String field : user == null ? new ArrayList<String>() : strings(route, "toUser")) {
                    user.put(field, record.get(field));
                }
                pending.remove(token);
                JSONObject saved = new JSONObject(true);
                saved.putAll(record);
                saved.remove(route.getString("passwordField"));
                Object answer = route.get("answer");
                String said = route.getString("tell") != null ? saved.getString(route.getString("tell")) : route.getString("said") != null ? route.getString("said") : "保存成功";
                if (answer instanceof JSONObject) {
                    JSONObject picked = new JSONObject(true);
                    for (String name : ((JSONObject) answer).keySet()) {
                        picked.put(name, saved.get(((JSONObject) answer).getString(name)));
                    }
                    return reply(route, 1, said, picked);
                }
                return reply(route, 1, said, answer == null ? saved : saved.get(answer.toString()));
            }
            case "remove": {
                if (route.getString("idList") != null && params.get(route.getString("idList")) != null) {
                    // "idList": each id of the JSON array in that param
                    JSONArray removed = new JSONArray();
                    for (Object id : JSON.parseArray(params.get(route.getString("idList")))) {
                        JSONObject one = find(records, idField, String.valueOf(id), owner, ownerId);
                        if (one != null && records.remove(one)) {
                            removed.add(one);
                        }
                    }
                    return removed.isEmpty() ? reply(route, -2, "记录不存在", null) : reply(route, 1, "删除成功", removed);
                }
                JSONArray kept = new JSONArray();
                JSONObject where = route.getJSONObject("where") == null ? new JSONObject() : route.getJSONObject("where");
                for (Object o : records) {
                    if (holds((JSONObject) o, where)) {
                        kept.add(o);
                    }
                }
                JSONObject record = find(kept, idField, params.get(idParam), owner, ownerId);
                if (record == null) {
                    return reply(route, -2, missing(route), null);
                }
                records.remove(record);
                JSONObject children = route.getJSONObject("children") == null ? new JSONObject() : route.getJSONObject("children");
                for (Object f : children.values()) {
                    // "children": the records under the removed one go with it, and theirs
                    JSONArray c = (JSONArray) f, there = collection(c.getString(0));
                    List<Object> gone = new ArrayList<>(Collections.singletonList(record));
                    for (int i = 0; i < gone.size(); i++) {
                        List<Object> under = match(there, new HashMap<>(), c.getString(2), ((JSONObject) gone.get(i)).get(i == 0 ? idField : c.getString(1)));
                        there.removeIf(o -> under.stream().anyMatch(u -> u == o));
                        gone.addAll(under);
                    }
                }
                return reply(route, 1, "删除成功", record);
            }
            case "count":
            case "absent": {
                int count = like(route, params, records, owner, ownerId).size();
                if (count > 0 && route.getString("taken") != null) {
                    return reply(route, -2, route.getString("taken"), null);
                }
                JSONObject result = new JSONObject();
                result.put(key == null ? "count" : key, op.equals("count") ? count : count == 0 ? 1 : 0);
                counts(route, result, owner, ownerId, false);
                return reply(route, 1, "成功", route.get("answer") instanceof String ? result.get(route.getString("answer")) : result);
            }
            case "login": {
                String account = params.get(route.getString("accountParam"));
                String password = params.get(route.getString("passwordParam"));
                String passwordField = route.getString("passwordField");
                JSONObject known = null;
                for (Object o : records) {
                    JSONObject u = (JSONObject) o;
                    boolean named = false;
                    for (String field : strings(route, "accountField")) {
                        named |= account != null && account.equals(u.getString(field));
                    }
                    if (named && (passwordField == null || password != null && password.equals(u.getString(passwordField)))) {
                        known = u;
                        break;
                    }
                }
                if (known == null && route.getBooleanValue("add") && token != null && pending.containsKey(token)) {
                    // "add": the pending account becomes a new user from the params
                    known = new JSONObject(true);
                    known.put(idField, nextId++);
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (!reserved(e.getKey()) && !e.getKey().equals(route.getString("tokenParam"))) {
                            known.put(e.getKey(), e.getValue());
                        }
                    }
                    records.add(known);
                }
                if (known != null) {
                    JSONObject u = known;
                    if (token != null && pending.containsKey(token)) {
                        u.putAll(pending.remove(token));
                    }
                    String newTicket = UUID.randomUUID().toString().replace("-", "");
                    tickets.put(newTicket, u);
                    ISSUED.put(newTicket, String.valueOf(u.get(idField)));
                    if (sentPassword != null) {
                        ISSUED.put(sentPassword, String.valueOf(u.get(idField)));
                    }
                    JSONObject result = new JSONObject(true);
                    result.putAll(u);
                    result.remove(passwordField);
                    result.put(route.getString("ticketKey") == null ? "tiket" : route.getString("ticketKey"), newTicket);
                    return reply(route, 1, "登录成功", wrap(route, 1, result));
                }
                if (route.getString("tokenKey") != null) {
                    String newToken = UUID.randomUUID().toString().replace("-", "");
                    pending.put(newToken, new LinkedHashMap<>(params));
                    JSONObject result = wrap(route, 2, null);
                    result.put(route.getString("tokenKey"), newToken);
                    return reply(route, 1, "账号未绑定", result);
                }
                return reply(route, -2, "用户名或密码错误", null);
            }
            case "sms": {
                String to = params.get(route.getString("phoneParam"));
                if (to == null || to.isEmpty()) {
                    return reply(route, -2, "请输入手机号", null);
                }
                codes.put(to, String.format("%06d", random.nextInt(1000000)));
                return reply(route, 1, "验证码已发送", null);
            }
            case "check": {
                JSONObject result = null;
                if (key != null && !code.isEmpty()) {
                    String next = UUID.randomUUID().toString().replace("-", "");
                    codes.put(phone, next);
                    result = new JSONObject();
                    result.put(key, next);
                }
                return reply(route, 1, "验证成功", result);
            }
            case "issue": {
                JSONObject record = new JSONObject(true);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    record.put(e.getKey(), e.getValue());
                }
                for (String field : strings(route, "issue")) {
                    record.put(field, UUID.randomUUID().toString().replace("-", ""));
                }
                if (route.getJSONObject("set") != null) {
                    record.putAll(route.getJSONObject("set"));
                }
                if (ownerId != null) {
                    record.put(owner, ownerId);
                }
                if (route.get("lifetime") != null) {
                    record.put("expires_in", route.getLongValue("lifetime"));
                }
                records.add(record);
                if (route.getString("text") != null) {
                    // "text": the record is answered as JSON text under that one key
                    JSONObject wrapped = new JSONObject(true);
                    wrapped.put(route.getString("text"), record.toJSONString());
                    return reply(route, 1, "成功", wrapped);
                }
                return reply(route, 1, "成功", record);
            }
            case "accept":
                return reply(route, 1, "成功", null);
            case "file":
                try {
                    return reply(route, 1, "成功", Files.readAllBytes(new File(base, route.getString("file")).toPath()));
                } catch (IOException e) {
                    return reply(route, -2, "文件不存在", null);
                }
            case "compute":
                return compute(route, params, records, owner, ownerId);
            default:
                return reply(route, 500, "bad route op " + op, null);
        }
    }

    /** With "statusKey"/"userKey" a login answer is {statusKey: status, userKey: user}; else the user itself. */
    private static JSONObject wrap(JSONObject route, int status, JSONObject user) {
        if (route.getString("userKey") == null && route.getString("statusKey") == null) {
            return user == null ? new JSONObject(true) : user;
        }
        JSONObject result = new JSONObject(true);
        if (route.getString("statusKey") != null) {
            result.put(route.getString("statusKey"), status);
        }
        if (user != null) {
            result.put(route.getString("userKey"), user);
        }
        return result;
    }

    /**
     * The reply in the route's shape: by default the envelope {"Statu","StatusReson","BaseModle"};
     * "shape" may name other keys for these ("status", "reason", "result", and "ok" for a true/false
     * success flag), or be "plain": the result itself, or HTTP 400 with {"error": reason} on failure.
     */
    private static JSONObject reply(JSONObject route, int status, String reason, Object result) {
        JSONObject reply = new JSONObject(true);
        Object shape = route == null ? null : route.get("shape");
        if ("plain".equals(shape)) {
            JSONObject error = new JSONObject();
            error.put("error", reason);
            reply.put("plain", status == 1 ? (result == null ? new JSONObject() : result) : error);
            reply.put("http", status == 1 ? 200 : status == 404 ? 404 : 400);
            return reply;
        }
        JSONObject keys = shape instanceof JSONObject ? (JSONObject) shape : DEFAULT_SHAPE;
        if (keys.getString("ok") != null) {
            reply.put(keys.getString("ok"), status == 1);
        }
        if (keys.getString("status") != null) {
            reply.put(keys.getString("status"), status);
        }
        if (keys.getString("reason") != null) {
            reply.put(keys.getString("reason"), reason);
        }
        reply.put(keys.getString("result"), status != 1 && result == null && keys.getString("reason") == null ? reason : result);
        reply.put("http", status == 404 ? 404 : 200);
        return reply;
    }

    /** "qr": a PNG of the text's QR code (zxing's encoder, quiet zone included), or null for no text. */
    private static byte[] png(String text) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < bits.getHeight(); y++) {
                for (int x = 0; x < bits.getWidth(); x++) {
                    image.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** The reason a get, update or remove gives when no record matches ("missing", else the generic one). */
    private static String missing(JSONObject route) {
        return route.getString("missing") == null ? "记录不存在" : route.getString("missing");
    }

        private static List<String> strings(JSONObject route, String name) {
        Object value = route.get(name);
        List<String> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (Object o : (JSONArray) value) {
                list.add(String.valueOf(o));
            }
        } else if (value != null) {
            list.add(String.valueOf(value));
        }
        return list;
    }

    /** The app's DES (CBC, PKCS5 padding, the key's bytes also as IV, hex text); the text as sent if it is not that. */
    private static String decryptDes(String hex, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
                    new IvParameterSpec(k));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return hex;
        }
    }

    private List<Object> match(JSONArray records, Map<String, String> params, String owner, Object ownerId) {
        List<Object> found = new ArrayList<>();
        for (Object o : records) {
            JSONObject record = (JSONObject) o;
            boolean ok = ownerId == null || String.valueOf(ownerId).equals(String.valueOf(record.get(owner)));
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!reserved(e.getKey()) && record.containsKey(e.getKey())
                        && !String.valueOf(record.get(e.getKey())).equals(e.getValue())) {
                    ok = false;
                }
            }
            if (ok) {
                found.add(record);
            }
        }
        return found;
    }

    /** The matching records, keeping only those where a field the route's "like" names for a param contains its text. */
    private List<Object> like(JSONObject route, Map<String, String> params, JSONArray records, String owner, Object ownerId) {
        JSONObject like = route.getJSONObject("like");
        Map<String, String> rest = new LinkedHashMap<>(params);
        rest.keySet().removeAll(strings(route, "ignore"));
        JSONObject any = route.getJSONObject("any");
        for (String param : any == null ? new ArrayList<String>() : any.keySet()) {
            rest.remove(param, any.getString(param));
        }
        JSONObject where = route.getJSONObject("where") == null ? new JSONObject() : route.getJSONObject("where");
        for (String field : where.keySet()) {
            rest.put(field, where.getString(field));
        }
        Map<String, String> texts = new LinkedHashMap<>();
        for (String param : like == null ? new ArrayList<String>() : like.keySet()) {
            String text = rest.remove(param);
            if (text != null && !text.isEmpty()) {
                texts.put(param, text);
            }
        }
        JSONObject prefix = route.getJSONObject("prefix");
        Map<String, String> heads = new LinkedHashMap<>();
        for (String param : prefix == null ? new ArrayList<String>() : prefix.keySet()) {
            heads.put(prefix.getString(param), String.valueOf(rest.remove(param)));
        }
        JSONObject among = route.getJSONObject("among") == null ? new JSONObject() : route.getJSONObject("among");
        Map<String, List<String>> kinds = new LinkedHashMap<>();
        for (String field : among.keySet()) {
            if (among.getJSONObject(field).containsKey(rest.get(field))) {
                kinds.put(field, strings(among.getJSONObject(field), rest.remove(field)));
            }
        }
        List<Object> found = route.get("owners") == null ? match(records, rest, owner, ownerId) : owned(route, match(records, rest, owner, null), ownerId);
        for (Map.Entry<String, List<String>> e : kinds.entrySet()) {
            found.removeIf(o -> !e.getValue().contains(String.valueOf(((JSONObject) o).get(e.getKey()))));
        }
        for (String param : strings(route, "strict")) {
            found.removeIf(o -> rest.containsKey(param) && !((JSONObject) o).containsKey(param));
        }
        for (Map.Entry<String, String> e : heads.entrySet()) {
            List<Object> kept = new ArrayList<>();
            for (Object o : found) {
                String head = ((JSONObject) o).getString(e.getKey());
                if (head != null && !head.isEmpty() && e.getValue().startsWith(head)) {
                    kept.add(o);
                }
            }
            found = kept;
        }
        for (Map.Entry<String, String> e : texts.entrySet()) {
            List<Object> kept = new ArrayList<>();
            for (Object o : found) {
                for (String field : strings(like, e.getKey())) {
                    Object value = ((JSONObject) o).get(field);
                    if (value != null && String.valueOf(value).contains(e.getValue())) {
                        kept.add(o);
                        break;
                    }
                }
            }
            found = kept;
        }
        return found;
    }

    /** The records where one of the fields the route's "owners" names equals the user's id (all of them without a user). */
    private static List<Object> owned(JSONObject route, List<Object> records, Object ownerId) {
        List<Object> kept = new ArrayList<>();
        for (Object o : records) {
            for (String field : strings(route, "owners")) {
                if (ownerId == null || String.valueOf(ownerId).equals(String.valueOf(((JSONObject) o).get(field)))) {
                    kept.add(o);
                    break;
                }
            }
        }
        return kept;
    }

    /** Puts into the result, for each of the route's "counts" ("row" ones when row: a listed record), how many records of its collection are the user's and equal its "where". */
    private void counts(JSONObject route, JSONObject result, String owner, Object ownerId, boolean row) {
        JSONObject counts = route.getJSONObject("counts");
        for (String name : counts == null ? new ArrayList<String>() : counts.keySet()) {
            JSONObject count = counts.getJSONObject(name);
            if (count.getBooleanValue("row") != row) {
                continue;
            }
            String field = count.getString("owner") == null ? owner : count.getString("owner");
            JSONObject where = count.getJSONObject("where") == null ? new JSONObject() : count.getJSONObject("where");
            int n = 0;
            for (Object o : collection(count.getString("collection"))) {
                JSONObject record = (JSONObject) o;
                boolean ok = field == null || field.isEmpty() || String.valueOf(ownerId).equals(String.valueOf(record.get(field)));
                if (count.getString("at") != null) {
                    // "at": the objects at that path of the user's records are counted, "where" on them (e.g. unpaid fee rows)
                    n += ok ? (int) at(record, count.getString("at")).stream().filter(r -> holds(r, where)).count() : 0;
                    continue;
                }
                for (String f : where.keySet()) {
                    ok &= String.valueOf(where.get(f)).equals(String.valueOf(record.get(f)));
                }
                ok &= count.getString("has") == null || record.get(count.getString("has")) != null && !"".equals(record.get(count.getString("has")));
                // "same"/"within": compared with the answer's own fields (on a get, the record's)
                JSONObject same = count.getJSONObject("same") == null ? new JSONObject() : count.getJSONObject("same");
                for (String f : same.keySet()) {
                    Object ours = JSONPath.eval(result, "$." + same.getString(f));
                    ok &= ours != null && String.valueOf(ours).equals(String.valueOf(JSONPath.eval(record, "$." + f)));
                }
                JSONObject within = count.getJSONObject("within") == null ? new JSONObject() : count.getJSONObject("within");
                for (String f : within.keySet()) {
                    Object ours = JSONPath.eval(result, "$." + within.getString(f));
                    ok &= ours != null && Arrays.stream(String.valueOf(record.get(f)).split(",")).anyMatch(part -> !part.isEmpty() && String.valueOf(ours).startsWith(part));
                }
                n += ok ? 1 : 0;
            }
            result.put(name, count.getBooleanValue("flag") ? Math.min(n, 1) : n);
        }
    }

    /** "attach": a copy of the record holding, under each named field, the records of another collection listed in one of its fields. */
    private JSONObject attach(JSONObject route, JSONObject record) {
        JSONObject join = route.getJSONObject("attach");
        if (join == null) {
            return record;
        }
        JSONObject copy = new JSONObject(true);
        copy.putAll(record);
        for (String field : join.keySet()) {
            JSONArray all = join.getJSONArray(field);
            for (Object each : all.get(0) instanceof JSONArray ? all : Arrays.asList((Object) all)) {
                JSONArray spec = (JSONArray) each;
                JSONObject via = routes.getJSONObject(spec.getString(0));
                Object owner = spec.size() > 3 ? record.get(spec.getString(3)) : null;
                if (record.get(spec.getString(2)) == null || (via != null && owner == null)) {
                    continue;
                }
                List<String> listed = Arrays.asList(String.valueOf(record.get(spec.getString(2))).split(","));
                JSONArray found = copy.get(field) instanceof JSONArray ? (JSONArray) copy.getJSONArray(field).clone() : new JSONArray();
                // a route path: the records it lists for the record's owner, as it answers them
                for (Object o : via == null ? collection(spec.getString(0))
                        : like(via, new HashMap<>(), collection(via.getString("collection")), via.getString("owner"), owner)) {
                    JSONObject r = via == null ? (JSONObject) o : derive(via, (JSONObject) o, "id", null);
                    if (listed.contains(String.valueOf(r.get(spec.getString(1))))) {
                        found.add(r);
                    }
                }
                copy.put(field, found);
            }
        }
        return copy;
    }

    /** Op "compute" (see the list at the top): fills, sums and maybe stores the request's JSON document. */
    private JSONObject compute(JSONObject route, Map<String, String> params, JSONArray records, String owner, Object ownerId) {
        JSONArray gather = route.getJSONArray("gather");
        String text = gather != null ? gather(gather, params) : params.get(route.getString("doc"));
        if (text == null || text.isEmpty()) {
            return reply(route, -2, "缺少" + (gather != null ? gather.getString(0) : route.getString("doc")), null);
        }
        Object parsed = JSON.parse(text);
        JSONObject doc;
        if (parsed instanceof JSONArray) {
            doc = new JSONObject(true);
            doc.put(route.getString("wrap"), parsed);
        } else if (route.get("template") != null) {
            doc = (JSONObject) fillTemplate(JSON.parse(route.getJSONObject("template").toJSONString()), Arrays.asList((JSONObject) parsed), params);
        } else {
            doc = (JSONObject) parsed;
        }
        JSONObject lookups = route.getJSONObject("lookup") == null ? new JSONObject() : route.getJSONObject("lookup");
        for (String path : lookups.keySet()) {
            for (JSONObject o : at(doc, path)) {
                lookup(lookup(o, lookups.getJSONObject(path)), lookups.getJSONObject(path));
            }
        }
        JSONObject helds = route.getJSONObject("held") == null ? new JSONObject() : route.getJSONObject("held");
        for (String field : helds.keySet()) {
            // "held": the user's first record there holding those values, as the template writes it
            JSONArray h = helds.getJSONArray(field);
            for (Object r : ownerId == null ? new ArrayList<Object>() : match(collection(h.getString(0)), new HashMap<String, String>(), owner, ownerId)) {
                if (holds((JSONObject) r, h.getJSONObject(1))) {
                    JSONObject made = new JSONObject(true);
                    for (Map.Entry<String, Object> e : h.getJSONObject(2).entrySet()) {
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(String.valueOf(e.getValue()));
                        StringBuffer written = new StringBuffer();
                        while (m.find()) {
                            m.appendReplacement(written, java.util.regex.Matcher.quoteReplacement(((JSONObject) r).get(m.group(1)) == null ? "" : ((JSONObject) r).getString(m.group(1))));
                        }
                        made.put(e.getKey(), m.appendTail(written).toString());
                    }
                    doc.put(field, made);
                    break;
                }
            }
        }
        JSONArray fills = route.getJSONArray("fill") == null ? new JSONArray() : route.getJSONArray("fill");
        for (Object spec : fills) {
            JSONArray f = (JSONArray) spec;
            for (JSONObject o : at(doc, f.getString(0))) {
                JSONArray found = new JSONArray();
                for (Object r : collection(f.getString(2))) {
                    if (String.valueOf(o.get(f.getString(3))).equals(String.valueOf(((JSONObject) r).get(f.getString(3))))) {
                        found.add(r);
                    }
                }
                o.put(f.getString(1), found);
            }
        }
        JSONObject picks = route.getJSONObject("pick") == null ? new JSONObject() : route.getJSONObject("pick");
        for (String path : picks.keySet()) {
            JSONArray p = picks.getJSONArray(path);
            for (JSONObject o : at(doc, path)) {
                // "pick": the entry the object's choice field names, else the first
                JSONArray list = o.get(p.getString(0)) instanceof JSONArray ? o.getJSONArray(p.getString(0)) : new JSONArray();
                Object chosen = list.isEmpty() ? null : list.get(0);
                for (int i = list.size() - 1; i >= 0; i--) {
                    chosen = String.valueOf(o.get(p.getString(2))).equals(String.valueOf(((JSONObject) list.get(i)).get(p.getString(1)))) ? list.get(i) : chosen;
                }
                if (chosen != null) {
                    o.put(p.getString(0), new JSONArray(Arrays.asList(chosen)));
                }
            }
        }
        sum(doc, route.getJSONObject("sum"));
        if (route.getBooleanValue("store")) {
            long id = nextId++;
            for (String field : strings(route, "ids")) {
                // a dotted field: each object at its path gets a new id of its own (e.g. an order's lines)
                int dot = field.lastIndexOf('.');
                for (JSONObject o : dot < 0 ? Arrays.asList(doc) : at(doc, field.substring(0, dot))) {
                    o.put(field.substring(dot + 1), String.valueOf(dot < 0 ? id : nextId++));
                }
            }
            List<JSONObject> kept = new ArrayList<>(Arrays.asList(doc));
            JSONObject split = route.getJSONObject("split");
            for (JSONObject part : split == null ? new ArrayList<JSONObject>() : at(doc, split.getString("path"))) {
                JSONObject r = JSON.parseObject(JSON.toJSONString(fillTemplate(JSON.parse(split.getJSONObject("template").toJSONString()), Arrays.asList(part, doc), params)));
                r.put(split.getString("id"), String.valueOf(nextId++));
                JSONObject map = split.getJSONObject("map") == null ? new JSONObject() : split.getJSONObject("map");
                for (String field : map.keySet()) {
                    if (map.getJSONObject(field).get(String.valueOf(r.get(field))) != null) {
                        r.put(field, map.getJSONObject(field).get(String.valueOf(r.get(field))));
                    }
                }
                sum(r, split.getJSONObject("sum"));
                JSONObject now = split.getJSONObject("now") == null ? new JSONObject() : split.getJSONObject("now");
                for (String field : now.keySet()) {
                    r.put(field, new java.text.SimpleDateFormat(now.getString(field)).format(new java.util.Date()));
                }
                kept.add(r);
            }
            for (JSONObject r : kept) {
                if (ownerId != null) {
                    r.put(owner, ownerId);
                }
                if (route.getJSONObject("set") != null) {
                    r.putAll(route.getJSONObject("set"));
                }
                (r == doc ? records : collection(split.getString("collection"))).add(r);
            }
            JSONArray drop = route.getJSONArray("drop");
            for (JSONObject o : drop == null ? new ArrayList<JSONObject>() : at(doc, drop.getString(0))) {
                // "drop": the records there that the document names (e.g. the cart rows an order bought) go
                collection(drop.getString(1)).removeIf(r -> o.get(drop.getString(2)) != null
                        && String.valueOf(o.get(drop.getString(2))).equals(String.valueOf(((JSONObject) r).get(drop.getString(2)))));
            }
        }
        return reply(route, 1, "成功", doc);
    }

    /** "sum" {field: [[path, value, times], ...]}: sets each field to the sum of value (times the times field) over the objects at path. */
    private static void sum(JSONObject doc, JSONObject sums) {
        for (String field : sums == null ? new ArrayList<String>() : sums.keySet()) {
            BigDecimal total = BigDecimal.ZERO;
            for (Object term : sums.getJSONArray(field)) {
                JSONArray t = (JSONArray) term;
                for (JSONObject o : at(doc, t.getString(0))) {
                    BigDecimal value = t.get(1) instanceof Number ? new BigDecimal(t.getString(1)) : o.getBigDecimal(t.getString(1));
                    BigDecimal times = t.size() > 2 && t.get(2) instanceof String ? o.getBigDecimal(t.getString(2)) : BigDecimal.ONE;
                    JSONObject only = t.get(t.size() - 1) instanceof JSONObject ? (JSONObject) t.get(t.size() - 1) : new JSONObject();
                    total = total.add(value == null || times == null || !holds(o, only) ? BigDecimal.ZERO : value.multiply(times));
                }
            }
            doc.put(field, total);
        }
    }

    /** "gather" [param, [collection, path, field]...]: a document of the params with, under "list", the objects at path there whose field is in the param's JSON list. */
    private String gather(JSONArray g, Map<String, String> params) {
        List<String> wanted = new ArrayList<>();
        for (Object id : JSON.parseArray(params.get(g.getString(0)) == null ? "[]" : params.get(g.getString(0)))) {
            wanted.add(String.valueOf(id));
        }
        JSONArray list = new JSONArray();
        for (int i = 1; i < g.size(); i++) {
            JSONArray from = g.getJSONArray(i);
            for (JSONObject o : at(collection(from.getString(0)), from.getString(1))) {
                if (wanted.contains(String.valueOf(o.get(from.getString(2)))) && (from.size() < 4 || holds(o, from.getJSONObject(3)))) {
                    list.add(o.clone());
                }
            }
        }
        JSONObject doc = new JSONObject(true);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!reserved(e.getKey())) {
                doc.put(e.getKey(), e.getValue());
            }
        }
        doc.put("list", list);
        return list.isEmpty() ? null : doc.toJSONString();
    }

    /** A list's or get's copy of the record with the fields it lacks worked out: "lookup", "url", "range", "default" (and the user's "mine"). */
    private JSONObject derive(JSONObject route, JSONObject record, String idField, JSONObject user) {
        JSONObject lookups = route.getJSONObject("lookup") == null ? new JSONObject() : route.getJSONObject("lookup");
        JSONObject o = lookup(lookup(new JSONObject(new LinkedHashMap<>(record)), lookups), lookups);
        JSONObject url = route.getJSONObject("url") == null ? new JSONObject() : route.getJSONObject("url");
        for (String field : url.keySet()) {
            o.putIfAbsent(field, url.getString(field) + record.get(idField));
        }
        JSONObject range = route.getJSONObject("range") == null ? new JSONObject() : route.getJSONObject("range");
        for (String field : range.keySet()) {
            JSONArray r = range.getJSONArray(field);
            BigDecimal best = null;
            for (JSONObject part : o.get(field) == null ? at(record, r.getString(0)) : new ArrayList<JSONObject>()) {
                BigDecimal v = part.getBigDecimal(r.getString(1));
                best = v == null || (best != null && v.compareTo(best) != ("min".equals(r.getString(2)) ? -1 : 1)) ? best : v;
            }
            o.putIfAbsent(field, best != null ? best : record.get(r.getString(3)));
        }
        JSONObject defaults = route.getJSONObject("default") == null ? new JSONObject() : route.getJSONObject("default");
        for (String field : defaults.keySet()) {
            Object value = defaults.get(field);
            o.putIfAbsent(field, value instanceof String && ((String) value).startsWith("$") ? record.get(((String) value).substring(1)) : value);
        }
        JSONObject strip = route.getJSONObject("strip") == null ? new JSONObject() : route.getJSONObject("strip");
        for (String field : strip.keySet()) {
            if (o.getString(field) != null && o.getString(field).startsWith(strip.getString(field))) {
                o.put(field, o.getString(field).substring(strip.getString(field).length()));
            }
        }
        JSONObject mine = route.getJSONObject("mine") == null ? new JSONObject() : route.getJSONObject("mine");
        for (String field : mine.keySet()) {
            // "mine": 1 when the user owns a record there for this one (e.g. his follow), else 0
            JSONArray m = mine.getJSONArray(field);
            Object me = user == null ? null : user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField"));
            JSONObject held = m.size() > 4 ? m.getJSONObject(4) : new JSONObject();
            o.put(field, me != null && match(collection(m.getString(0)), Collections.singletonMap(m.getString(2), String.valueOf(o.get(m.getString(3)))), m.getString(1), me).stream()
                    .anyMatch(r -> holds((JSONObject) r, held)) ? 1 : 0);
        }
        for (String field : strings(route, "csv")) {
            // "csv": comma-separated text answered as the list of its parts
            if (o.get(field) instanceof String && !o.getString(field).startsWith("[")) {
                JSONArray parts = new JSONArray();
                Arrays.stream(o.getString(field).split(",")).filter(part -> !part.trim().isEmpty()).forEach(part -> parts.add(part.trim()));
                o.put(field, parts);
            }
        }
        JSONObject expand = route.getJSONObject("expand") == null ? new JSONObject() : route.getJSONObject("expand");
        for (String field : expand.keySet()) {
            JSONArray e = expand.getJSONArray(field);
            String[] from = e.getString(0).split("\\.", 2);
            Object raw = o.get(field);
            boolean one = raw != null && !(raw instanceof JSONArray) && !(raw instanceof JSONObject) && !String.valueOf(raw).startsWith("[");
            JSONArray values = raw instanceof JSONArray ? (JSONArray) raw : raw instanceof String && ((String) raw).startsWith("[") ? JSON.parseArray((String) raw) : one ? new JSONArray(Arrays.asList(raw)) : null;
            JSONArray made = new JSONArray();
            for (Object v : values == null ? new JSONArray() : values) {
                for (JSONObject in : e.size() > 4 && v instanceof JSONObject ? at(v, e.getJSONArray(4).getString(0)) : new ArrayList<JSONObject>()) {
                    for (JSONObject r : at(collection(from[0]), from.length > 1 ? from[1] : "")) {
                        v = v instanceof JSONObject && String.valueOf(in.get(e.getJSONArray(4).getString(1))).equals(String.valueOf(r.get(e.getJSONArray(4).getString(2)))) ? r.get(e.getString(1)) : v;
                    }
                }
                JSONObject it = null;
                JSONObject up = null;
                for (JSONObject r : v instanceof JSONObject ? new ArrayList<JSONObject>() : at(collection(from[0]), from.length > 1 ? from[1] : "")) {
                    it = it == null && String.valueOf(v).equals(String.valueOf(r.get(e.getString(1)))) ? r : it;
                }
                for (JSONObject r : it == null ? new ArrayList<JSONObject>() : e.size() > 5 ? at(collection(e.getString(4)), "") : at(collection(from[0]), from.length > 1 ? from[1] : "")) {
                    up = up == null && String.valueOf(it.get(e.getString(2))).equals(String.valueOf(r.get(e.getString(e.size() > 5 ? 5 : 1)))) ? r : up;
                }
                JSONObject upup = null;
                for (JSONObject r : up == null ? new ArrayList<JSONObject>() : at(collection(from[0]), from.length > 1 ? from[1] : "")) {
                    upup = upup == null && String.valueOf(up.get(e.getString(2))).equals(String.valueOf(r.get(e.getString(1)))) ? r : upup;
                }
                JSONObject doc = new JSONObject();
                doc.put("it", it);
                doc.put("up", new JSONObject(new LinkedHashMap<String, Object>(up == null ? it == null ? new JSONObject() : it : up)));
                doc.getJSONObject("up").put("up", upup == null ? doc.get("up") : upup);
                if (v instanceof JSONObject || it != null) {
                    made.add(v instanceof JSONObject ? v : fillTemplate(JSON.parse(e.getJSONObject(3).toJSONString()), Arrays.asList(doc), new HashMap<String, String>()));
                }
            }
            if (values != null) {
                o.put(field, one ? made.isEmpty() ? raw : made.get(0) : made);
            }
        }
        return o;
    }

    /** The value the JSON param sent for this param (a number stays a number) while the text is still that value's, else the text. */
    private static Object typed(Map<String, Object> structured, String param, String text) {
        Object sent = structured.get(param);
        return sent != null && String.valueOf(sent).equals(text) ? sent : text;
    }

    /** "lookup": puts under each field the object lacks the value field of the first matching record of the collection. */
    private JSONObject lookup(JSONObject o, JSONObject spec) {
        for (String field : spec.keySet()) {
            JSONArray all = spec.getJSONArray(field);
            for (Object each : all.get(0) instanceof JSONArray ? all : Arrays.asList((Object) all)) {
                JSONArray l = (JSONArray) each;
                String[] from = l.getString(0).split("\\.", 2);
                for (Object r : o.get(field) != null ? new JSONArray() : at(collection(from[0]), from.length > 1 ? from[1] : "")) {
                    if (String.valueOf(o.get(l.getString(2))).equals(String.valueOf(((JSONObject) r).get(l.getString(1))))) {
                        o.put(field, ((JSONObject) r).get(l.getString(3)));
                        break;
                    }
                }
            }
        }
        return o;
    }

    /** "group": the records grouped by the "by" fields, each group holding them under "into" (grouped again by "then"). */
    private static List<Object> group(List<Object> records, JSONObject spec) {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        String into = spec.getString("into");
        for (Object o : records) {
            JSONObject head = new JSONObject(true);
            StringBuilder key = new StringBuilder();
            for (String field : strings(spec, "by")) {
                head.put(field, ((JSONObject) o).get(field));
                key.append(((JSONObject) o).get(field)).append('\n');
            }
            JSONObject g = groups.computeIfAbsent(key.toString(), k -> head);
            g.computeIfAbsent(into, k -> new JSONArray());
            g.getJSONArray(into).add(o);
        }
        if (spec.getJSONObject("then") != null) {
            for (JSONObject g : groups.values()) {
                g.put(into, new JSONArray(group(g.getJSONArray(into), spec.getJSONObject("then"))));
            }
        }
        return new ArrayList<Object>(groups.values());
    }

    /** "template": each "$name" text takes the field name of the first object that has it (down "a.b"), or else the param name (JSON text parsed). */
    private static Object fillTemplate(Object node, List<JSONObject> docs, Map<String, String> params) {
        if (node instanceof JSONArray && ((JSONArray) node).size() == 1 && ((JSONArray) node).get(0) instanceof JSONObject
                && ((JSONArray) node).getJSONObject(0).get("$each") != null) {
            // [{"$each": name, ...}]: one copy of the object per object of that list, filled from it first
            JSONObject each = ((JSONArray) node).getJSONObject(0);
            JSONArray made = new JSONArray();
            for (JSONObject o : at(fillTemplate("$" + each.remove("$each"), docs, params), "")) {
                List<JSONObject> inner = new ArrayList<>(docs);
                inner.add(0, o);
                made.add(fillTemplate(JSON.parse(each.toJSONString()), inner, params));
            }
            return made;
        } else if (node instanceof JSONArray) {
            JSONArray list = (JSONArray) node;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, fillTemplate(list.get(i), docs, params));
            }
        } else if (node instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                e.setValue(fillTemplate(e.getValue(), docs, params));
            }
        } else if (node instanceof String && ((String) node).startsWith("$")) {
            String name = ((String) node).substring(1);
            for (JSONObject doc : docs) {
                Object value = doc;
                for (String step : name.split("\\.")) {
                    value = value instanceof JSONObject ? ((JSONObject) value).get(step) : null;
                }
                if (value != null || doc.containsKey(name)) {
                    return value;
                }
            }
            String param = params.get(name);
            return param != null && param.startsWith("{") ? JSON.parse(param) : param;
        }
        return node;
    }

    /** Shape "xml": the record's fields as child elements of the root element, texts escaped. */
    private static String xml(String root, JSONObject record) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">\n");
        for (Map.Entry<String, Object> e : record.entrySet()) {
            String text = String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            out.append("    <").append(e.getKey()).append('>').append(text).append("</").append(e.getKey()).append(">\n");
        }
        return out.append("</").append(root).append(">\n").toString();
    }

    /** The objects at a dotted path below a JSON node, going through lists. */
    private static List<JSONObject> at(Object node, String path) {
        List<JSONObject> found = new ArrayList<>();
        if (node instanceof String && ((String) node).startsWith("{")) {
            found.addAll(at(JSON.parse((String) node), path));
        } else if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) {
                found.addAll(at(o, path));
            }
        } else if (node instanceof JSONObject) {
            int dot = path.indexOf('.');
            if (path.isEmpty()) {
                found.add((JSONObject) node);
            } else {
                found.addAll(at(((JSONObject) node).get(dot < 0 ? path : path.substring(0, dot)), dot < 0 ? "" : path.substring(dot + 1)));
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray records, String field, String value, String owner, Object ownerId) {
        if (value == null) {
            return null;
        }
        for (Object o : records) {
            JSONObject record = (JSONObject) o;
            if (value.equals(String.valueOf(field.contains(".") ? JSONPath.eval(record, "$." + field) : record.get(field)))
                    && (ownerId == null || String.valueOf(ownerId).equals(String.valueOf(record.get(owner))))) {
                return record;
            }
        }
        return null;
    }

    /** Whether the record holds each of these field values (compared as text). */
    private static boolean holds(JSONObject record, JSONObject values) {
        return values.entrySet().stream().allMatch(e -> String.valueOf(e.getValue()).equals(String.valueOf(record.get(e.getKey()))));
    }

    private static boolean reserved(String key) {
        for (String r : RESERVED) {
            if (r.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static String first(Map<String, String> params, String... keys) {
        for (String k : keys) {
            if (params.get(k) != null) {
                return params.get(k);
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) { // a blank name ("=value") is a param too: the app sends some under ""
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become params; a file part is kept as its file name, and its bytes (base64) as "<name>Data". */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            int file = part.indexOf("filename=\"");
            String value = file >= 0 && file < head
                    ? part.substring(file + 10, part.indexOf('"', file + 10))
                    : new String(part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            params.put(key, value);
            if (file >= 0 && file < head) {
                params.put(key + "Data", Base64.getEncoder().encodeToString(part.substring(head + 4,
                        part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    /** Usage: ShopApiServer DATA_FILE [ROUTE_FILE] [PORT]; with -Dshopapi.keyStore also https on 443. */
    public static void main(String[] args) throws Exception {
        File routes = new File(args.length > 1 ? args[1] : "stubs/shopapi/routes.json");
        ShopApiServer server = new ShopApiServer(new File(args[0]), routes);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        server.start(port);
        System.out.println("shop API stand-in on 127.0.0.1:" + port);
        if (System.getProperty("shopapi.keyStore") != null) {
            server.startHttps(443);
            System.out.println("shop API stand-in on https 127.0.0.1:443");
        }
    }
}
