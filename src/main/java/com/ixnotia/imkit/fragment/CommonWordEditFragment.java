/*
 * Adds adding and deleting of phrases to the common-word list. Action-bar buttons switch between
 * the list and a text field: add shows the field, and save stores a non-empty entry in both the
 * in-memory list and the database before showing the list again. A long press opens a confirmation
 * dialog that carries the row position, and confirming removes that row from both list and table.
 * Adding, saving and deleting all set the hosting activity's result to RESULT_OK while the
 * fragment is attached.
 */
package com.ixnotia.imkit.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.model.CommonWord;

public class CommonWordEditFragment extends CommonWordFragment implements View.OnClickListener {
    private TextView addButton;
    private TextView saveButton;
    private EditText editText;

    private DeleteWordDialog<String> deleteDialog;

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        // Needed so that onCreateOptionsMenu runs, since that is where addButton and saveButton
        // are looked up, and saveWord and showEditor use both.
        setHasOptionsMenu(true);

        editText = (EditText) view.findViewById(R.id.et_common_word);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // deleteDialog is assigned a few lines below, but a long press can only arrive
                // after initFindView returns, so the field is set by then.
                deleteDialog.showForItem(position, words.get(position).getWord());
                return false;
            }
        });

        deleteDialog = new CommonWordDeleteDialog(this, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_common_word, menu);
        View v = MenuItemCompat.getActionView(menu.findItem(R.id.action_common_word));
        addButton = (TextView) v.findViewById(R.id.tv_add);
        saveButton = (TextView) v.findViewById(R.id.tv_save);
        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    void deleteWord(int position) {
        // Uses the position recorded when the dialog opened, so the order of words must not change
        // between opening and confirming, or a different entry is removed.
        CommonWord word = words.remove(position);
        // delete finds the row by the entity's id, which insert or loadAll filled in.
        commonWordDao.delete(word);
        adapter.notifyDataSetChanged();

        if (isAdded())
            getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_add) {
            showEditor();
        } else if (id == R.id.tv_save) {
            saveWord();
        }
    }

    private void saveWord() {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            // New entries start with a use count of 0. After insert, updateKeyAfterInsert stores
            // the new id on the object, so the entry can be deleted later.
            CommonWord word = new CommonWord(editText.getText().toString(), 0);
            words.add(word);
            commonWordDao.insert(word);
            adapter.notifyDataSetChanged();
        }

        // Switches back to list mode whether or not anything was saved, so an empty field acts as
        // a cancel.
        addButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);

        if (isAdded())
            getActivity().setResult(Activity.RESULT_OK);
    }

    private void showEditor() {
        addButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);

        if (isAdded())
            getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Inner class, so each dialog is tied to a fragment instance. position is -1 until showForItem
     * supplies the long-pressed row.
     */
    abstract class DeleteWordDialog<T> extends Dialog {
        Button cancelButton;
        Button okButton;
        TextView titleView;
        int position = -1;
        T item;

        public DeleteWordDialog(Context context) {
            super(context);
        }

        /**
         * Stores position and item before show(), because the OK button's listener reads these
         * fields when the user confirms.
         */
        public void showForItem(int position, T item) {
            this.position = position;
            this.item = item;

            show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_common_word_delete);
            titleView = (TextView) findViewById(R.id.tv_title);
            titleView.setText("确认删除");

            cancelButton = (Button) findViewById(R.id.tv_cancel);
            okButton = (Button) findViewById(R.id.tv_ok);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fields at click time, so a dialog reused for several rows acts on
                    // the item most recently passed to showForItem.
                    onDelete(item, position);

                    dismiss();
                }
            });
        }

        public abstract void onEdit(EditText editText, T item);

        public abstract void onDelete(T item, int position);
    }
}
