/*
 * Lists the replacement rules of the shared dictionary and lets the user add or edit them in a
 * dialog. initLayout points the inherited config manager at the dictionary singleton, and initData
 * gives it this context. loadItems turns its map into entries. onItemsRefreshed wires row taps to
 * the edit dialog, and onAddPattern opens the same dialog with empty fields.
 */
package app.resources;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallelix.keyvaluemanagerlibrary.KeyValueConfigActivity;
import com.gallelix.keyvaluemanagerlibrary.KeyValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReplacementListActivity extends KeyValueConfigActivity {
    /**
     * The entry supplies the old key: it is empty for a new rule and is kept so that an edit can
     * replace the old key.
     */
    private void showEntryDialog(final ReplacementEntry entryItem, boolean isEdit) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_add_edit_entry, null);
        final EditText original = dialogLayout.findViewById(R.id.et_original_characters);
        final EditText replacement = dialogLayout.findViewById(R.id.et_replacement_characters);

        original.setText(entryItem.original);
        replacement.setText(entryItem.replacement);
        builder.setView(dialogLayout);
        builder.setTitle(getString(isEdit ? R.string.dlg_edit_entry : R.string.dlg_add_entry));
        // A placeholder listener; the real handler is attached after show(), because getButton
        // returns the button only once the dialog is shown. Replacing the button's click listener
        // also keeps the dialog open when input is rejected.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // override this later
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);

        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the original text is trimmed, so a replacement may be empty or contain
                // spaces.
                String originalText = original.getText().toString().trim();
                String replacementText = replacement.getText().toString();

                if (originalText.isEmpty()) {
                    Toast.makeText(ReplacementListActivity.this, getString(R.string.mt_original_text_cannot_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The duplicate check is skipped when an edit keeps the same key. For a new rule
                // the old key is empty, and empty input was rejected above, so the check always
                // runs.
                boolean alreadyExists = !entryItem.original.equals(originalText) && configManager.hasKey(originalText);
                if (alreadyExists) {
                    Toast.makeText(ReplacementListActivity.this, getString(R.string.mt_original_already_exists), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rejects a key that contains, or is contained in, an existing key. For example,
                // with "rn" stored, a new key "r" is refused.
                boolean hasConflict = !entryItem.original.equals(originalText) && ReplacementDictionary.getInstance().containsMatch(originalText);
                if (hasConflict) {
                    Toast.makeText(ReplacementListActivity.this, getString(R.string.mt_original_text_cannot_superset_or_subset), Toast.LENGTH_LONG).show();
                    return;
                }

                // put replacement character entry into config manager
                configManager.putEntry(entryItem.original, originalText, replacementText);
                refreshList();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected List<KeyValueItem> loadItems() {
        List<KeyValueItem> listItem = new ArrayList<KeyValueItem>();
        // Items follow the iteration order of the manager's map.
        for (Map.Entry<String, String> entry : configManager.config.entrySet())
        {
            String keyOrigin = entry.getKey();
            String valueReplacement = entry.getValue();
            ReplacementEntry character = new ReplacementEntry(keyOrigin, valueReplacement);
            listItem.add(character);
        }
        return listItem;
    }

    @Override
    protected void initLayout() {
        // The inherited manager must be set here, before initData and loadItems use it.
        configManager = ReplacementDictionary.getInstance();
    }

    @Override
    protected void initData() {
        configManager.setContext(this);
    }

    @Override
    protected void onItemsRefreshed() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                ReplacementEntry entry = (ReplacementEntry) parent.getAdapter().getItem(position);
                showEntryDialog(entry, true);
            }
        });
    }

    @Override
    protected void onAddPattern() {
        showEntryDialog(new ReplacementEntry("", ""), false);
    }
}
