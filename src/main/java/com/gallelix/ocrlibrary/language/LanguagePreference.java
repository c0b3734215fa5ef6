/*
 * Shows one language as a dialog preference, with the name and size as its title and the coloured
 * install status as its summary; the dialog offers to install or to remove the language.
 * Confirming the dialog starts an install or an uninstall, and each completion callback re-reads
 * the installed state from storage.
 */
package com.gallelix.ocrlibrary.language;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class LanguagePreference extends DialogPreference {
    private LanguageItem item;

    public LanguagePreference(Context context, AttributeSet attrs, LanguageItem languageItem) {
        super(context, attrs);

        item = languageItem;

        setTitle(languageItem.getLabel());
        refresh();
    }

    private void refresh() {
        item.checkInstalled();
        setSummary(item.getStatusText());

        setDialogMessage(item.getActionMessage());
    }

    /**
     * installing is set before installLanguage because the no-network branch clears it and calls
     * back at once. The later setSummary shows the orange status while a download or extraction is
     * still running, and backLockCount stays raised until the callback runs.
     */
    void startInstall() {
        ++ManageLanguageSettingsActivity.backLockCount;
        item.installing = true;
        item.installLanguage(new LanguageItem.Callback() {
            @Override
            public void onComplete() {
                --ManageLanguageSettingsActivity.backLockCount;
                refresh();
            }
        });
        setSummary(item.getStatusText());
    }

    boolean isInstalled() {
        return item.installed;
    }

    @Override
    public void onClick() {
        if (!item.installing) {
            super.onClick();
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            if (!item.installed) {
                // Install
                startInstall();
            } else {
                // Uninstall
                item.uninstallLanguage(new LanguageItem.Callback() {
                    @Override
                    public void onComplete() {
                        refresh();
                    }
                });
            }
        }
    }
}
