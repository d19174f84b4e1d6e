/*
 * Builds and shows the app's dialogs from static methods that share no state. One group inflates a
 * layout into a title-less Dialog, stretches its window over the whole screen and paints it with
 * the black_60 colour, so the layout sits over a dimmed backdrop. The other group uses
 * AlertDialog.Builder for plain confirmations and choice lists. Results go back through the
 * listener interfaces declared here, or, for the retry dialog, as a local broadcast. Every method
 * except getProgressDialog shows its dialog itself and returns nothing.
 */
package mappen.android.juxtalab.com.mappen.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import mappen.android.juxtalab.com.mappen.R;

public class DialogUtil {

    /**
     * Callbacks for showEditEventDialog, chosen by list position: 0 is name, 1 is time, 2 is
     * location.
     */
    public interface EditEventListener {
        public void editName();

        public void editTime();

        public void editLocation();
    }

    /**
     * didConfirm() answers the plain confirmation dialogs, and didConfirm(int) answers the
     * single-choice dialogs with the checked position. didCancel answers the negative buttons.
     * Implementers must provide both overloads, although each dialog calls only one of them.
     */
    public interface ConfirmListener {
        public void didConfirm();

        public void didConfirm(int selectedOption);

        public void didCancel();
    }

    public interface RateJottListener {
        public void didRate(int rating);

        public void didRateLater();
    }

    /**
     * Returns a spinner on a transparent window that is not yet shown and cannot be cancelled, or
     * null for a null context. The caller must show it, and must also dismiss it, because the back
     * button cannot close it.
     */
    public static Dialog getProgressDialog(Context context) {
        if (context == null) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(new ProgressBar(context));

        return dialog;
    }

    /**
     * Full-screen confirmation built from view_confirmation_dialog. An empty or null message hides
     * the message view, and a text id of zero or less falls back to ok or cancel. Each button
     * calls the listener, if there is one, before dismissing. Because the dialog is not
     * cancelable, a button press is the only way to close it here.
     */
    public static void showCustomConfirmDialog(String title, String message, Context context,
            final ConfirmListener listener, int positiveTextId, int negativeTextId) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_confirmation_dialog, null);

        if (TextUtils.isEmpty(message)) {
            ((TextView) popupView.findViewById(R.id.text_msg)).setVisibility(View.GONE);
        } else {
            ((TextView) popupView.findViewById(R.id.text_msg)).setText(message);
        }
        ((TextView) popupView.findViewById(R.id.text_title)).setText(title);
        ((Button) popupView.findViewById(R.id.btn_positive))
                .setText(positiveTextId > 0 ? positiveTextId : R.string.ok);
        ((Button) popupView.findViewById(R.id.btn_negative))
                .setText(negativeTextId > 0 ? negativeTextId : R.string.cancel);

        popupView.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.didConfirm();
                }
                dialog.dismiss();
            }
        });

        popupView.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.didCancel();
                }
                dialog.dismiss();
            }
        });

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.black_60));

        dialog.setContentView(popupView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.show();
    }

    /**
     * Shows view_error_dialog full-screen and non-cancelable; this method attaches no click
     * handlers to it.
     */
    public static void showBackEndErrorDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_error_dialog, null);

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.black_60));

        dialog.setContentView(popupView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.show();
    }

    /**
     * Non-cancelable dialog whose content_2 view opens this app's store listing. Tapping it does
     * not dismiss the dialog, so the dialog is still up after returning from the store.
     */
    public static void showUpdateDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_update_dialog, null);

        popupView.findViewById(R.id.content_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName();
                try {
                    // The market scheme needs a store app to handle it. Without one,
                    // ActivityNotFoundException is thrown and the same listing opens as a web page
                    // instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
            }
        });

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.black_60));

        dialog.setContentView(popupView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.show();
    }

    /**
     * Cancelable dialog whose content_2 view dismisses it and broadcasts the given intent with its
     * action set to "retry". Only LocalBroadcastManager receivers registered for that action get
     * it.
     */
    public static void showRetryDialog(final Context context, final Intent intent,
            final DialogInterface.OnDismissListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.view_retry_dialog, null);

        popupView.findViewById(R.id.content_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // setAction changes the caller's own Intent object, not a copy.
                intent.setAction("retry");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        });

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(context, R.color.black_60));

        // As the dismiss listener, cancelListener also runs when the retry tap dismisses the
        // dialog, not only when the user cancels it.
        dialog.setOnDismissListener(cancelListener);
        dialog.setContentView(popupView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(colorDrawable);
        dialog.show();
    }

    /**
     * Single-choice list of three durations with selectedOption pre-checked; a value of -1 checks
     * nothing. OK passes the checked position (0, 1 or 2, or -1 if nothing is checked) to
     * didConfirm(int), and Cancel calls didCancel.
     */
    public static void showInvisibleDialog(Context context, int selectedOption,
            final ConfirmListener listener) {
        CharSequence[] items = {
                context.getString(R.string.one_hr),
                context.getString(R.string.three_hr),
                context.getString(R.string.until_8am)
        };

        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.go_invisible))
                .setSingleChoiceItems(items, selectedOption, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The position is read from the list when OK is pressed, because the item
                        // listener given to setSingleChoiceItems is null and nothing records taps.
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();

                        if (listener != null) {
                            listener.didConfirm(selectedPosition);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.didCancel();
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Plain item list: a tap dismisses the dialog and then calls the matching EditEventListener
     * method. listener is called without a null check, so it must be non-null.
     */
    public static void showEditEventDialog(Context context,
            final EditEventListener listener) {
        new AlertDialog.Builder(context)
                .setItems(new String[] { context.getString(R.string.edit_name),
                        context.getString(R.string.edit_time),
                        context.getString(R.string.edit_location) },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        listener.editName();
                                        break;
                                    case 1:
                                        listener.editTime();
                                        break;
                                    case 2:
                                        listener.editLocation();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .show();
    }

    /**
     * Two-option single-choice list with only an OK button, which passes the checked position (0
     * or 1, or -1 if none is checked). Closing the dialog with the back button calls no listener.
     */
    public static void showGoingDialog(Context context, int selectedOption,
            final ConfirmListener listener) {
        CharSequence[] items = {
                context.getString(R.string.event_detail_you_in),
                context.getString(R.string.event_detail_leave_plan)
        };

        new AlertDialog.Builder(context)
                .setTitle(" ")
                .setSingleChoiceItems(items, selectedOption, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int selectedPosition = ((AlertDialog) dialog).getListView()
                                .getCheckedItemPosition();
                        if (listener != null) {
                            listener.didConfirm(selectedPosition);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Uses the default button labels, ok and no.
     */
    public static void showConfirmDialog(String message, Context context, final ConfirmListener listener) {
        showConfirmDialog(message, context, listener, 0, 0);
    }

    /**
     * Message-only AlertDialog that cannot be cancelled, so the user must press a button. Text ids
     * of zero or less fall back to ok and no; the custom dialog falls back to cancel instead of
     * no. Positive calls didConfirm() and negative calls didCancel(), each before dismissing.
     */
    public static void showConfirmDialog(String message, Context context, final ConfirmListener listener, int positiveTextId, int negativeTextId) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.didConfirm();
                }
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.didCancel();
                }
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTextId > 0 ? positiveTextId : R.string.ok, dialogClickListener);
        builder.setNegativeButton(negativeTextId > 0 ? negativeTextId : R.string.no, dialogCancelListener);
        builder.show();
    }
}
