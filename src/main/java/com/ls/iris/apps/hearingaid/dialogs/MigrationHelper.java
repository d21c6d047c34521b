/*
 * Keeps a one-way "migration_triggered" flag, false until set and never cleared here, and starts
 * MigrationService with its migrate action through an explicit intent.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ls.iris.apps.hearingaid.migration.MigrationService;

public class MigrationHelper {

    public static final boolean isMigrationTriggered(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("migration_triggered", false);
    }

    public static final void setMigrationTriggered(Context context) {
        // apply updates the in-memory preferences at once, so isMigrationTriggered sees true right
        // away, before the disk write ends.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("migration_triggered", true).apply();
    }

    public static final void startMigration(Context context) {
        Intent intent = new Intent(context, MigrationService.class);
        intent.setAction("com.ls.iris.apps.hearingaid.migration.ACTION_MIGRATE");
        context.startService(intent);
    }
}
