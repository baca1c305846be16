/*
 * File helpers for attachments: encodeStream reads a stream to its end and returns it as Base64
 * text, the form uploads carry in "p". The two dialogs explain why a file cannot be attached yet:
 * without an account the positive action opens sign-up, and for a user who still sees ads it opens
 * the account screen to upgrade, marked as coming from files. The negative action only closes.
 */
package com.renlavel.files;

import android.content.Intent;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.renlavel.ActivityNavigator;
import com.renlavel.account.AccountActivity;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MyhwFileUtils {

    public static String encodeStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static DialogFragment createAccountRequiredDialog(final FragmentActivity activity) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                ActivityNavigator.openSignup(activity);
                super.onPositiveActionClicked(dialog);
            }
        };
        builder.message("An account is needed to attach files.")
                .positiveAction("Sign up (Free)").negativeAction("Ok");
        return DialogFragment.newInstance(builder);
    }

    public static DialogFragment createPremiumRequiredDialog(final FragmentActivity activity) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder() {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                Intent intent = new Intent(activity, AccountActivity.class);
                intent.putExtra("fromfilesgopremium", true);
                ActivityNavigator.startActivityWithTransition(activity, intent);
                super.onPositiveActionClicked(dialog);
            }
        };
        builder.message("Attaching files comes with an upgraded account.")
                .positiveAction("Upgrade").negativeAction("Ok");
        return DialogFragment.newInstance(builder);
    }
}
