#!/usr/bin/env bash
# Starts Debian's prosody on loopback for the IM (XMPP) tests: a config file in a temp dir,
# c2s on 127.0.0.1 at a free port, VirtualHost "localhost", plain legacy/SASL auth without
# required encryption, and in-band registration from loopback: the test rig (ShopServer, through
# ImRig.xmppAccounts) gives each user of the data it runs on an account under its id, with the
# form of its password that the shop login sends. Installs nothing (prosody must be there).
# Prints the port (the only line on stdout); the tests read it from IM_XMPP_PORT.
# Usage: IM_XMPP_PORT=$(bash prosody-start.sh [dir])      stop: bash prosody-start.sh stop [dir]
set -euo pipefail
if [ "${1:-}" = "stop" ]; then
  dir=${2:-/tmp/ixnotia-prosody}
  [ -f "$dir/run.pid" ] && kill "$(cat "$dir/run.pid")" 2>/dev/null || true
  exit 0
fi
dir=${1:-/tmp/ixnotia-prosody}
rm -rf "$dir/data"  # accounts come from the data each run uses
mkdir -p "$dir/data"
chmod 777 "$dir"
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])' 2>/dev/null || echo 5232)
cat > "$dir/prosody.cfg.lua" <<EOF
pidfile = "$dir/prosody.pid"
data_path = "$dir/data"
interfaces = { "127.0.0.1" }
c2s_ports = { $port }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "legacyauth"; "disco"; "offline"; "ping"; "posix"; "register" }
allow_registration = true
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = "$dir/prosody.log" }
VirtualHost "localhost"
EOF
# prosody refuses to run as root: run it as its own system user then.
run=""
if [ "$(id -u)" = "0" ] && id prosody >/dev/null 2>&1; then
  chown -R prosody: "$dir/data"
  run="setpriv --reuid=prosody --regid=prosody --init-groups"
fi
[ -f "$dir/run.pid" ] && kill "$(cat "$dir/run.pid")" 2>/dev/null || true
nohup $run prosody --config "$dir/prosody.cfg.lua" -F >"$dir/out.txt" 2>&1 &
echo $! > "$dir/run.pid"
for i in $(seq 1 50); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
    echo "$port"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start, see $dir/out.txt and $dir/prosody.log" >&2
exit 1
