package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.AlertDialog;
import android.content.Context;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * This is a utility class used to show alert dialog.
 */
public class AlertDialogFactory {

  /**
   * Creates and shows a dialog which has a confirm button only.
   */
  public static AlertDialog oneButtonDialog(Context context, IBinder token, CharSequence title,
      CharSequence message, Message confirmMsg) {
    // setCancelable(false) means the back key cannot close the dialog, so the user has to press
    // one of its buttons.
    AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(android.R.string.yes),
        confirmMsg);
    showDialog(dialog, context, token, title, message);
    return dialog;
  }

  /**
   * Creates and shows a dialog which has a confirm button only.
   */
  public static AlertDialog oneButtonDialog(Context context, IBinder token, CharSequence title,
      CharSequence message, Runnable confirmRunner) {
    // The back key cannot close this dialog, so confirmRunner is reached only through the button.
    AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(android.R.string.yes),
        new RunnableClickListener(confirmRunner));
    showDialog(dialog, context, token, title, message);
    return dialog;
  }

  /**
   * Creates and shows a confirm dialog which has two buttons: YES and NO.
   */
  public static AlertDialog twoButtonDialog(Context context, IBinder token, CharSequence title,
      CharSequence message, Message confirmMsg, Message cancelMsg) {
    // Not cancelable, so the user has to choose between confirmMsg and cancelMsg.
    AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(android.R.string.yes),
        confirmMsg);
    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(android.R.string.no), cancelMsg);
    showDialog(dialog, context, token, title, message);
    return dialog;
  }

  /**
   * Creates and shows a confirm dialog which has two buttons: YES and NO.
   */
  public static AlertDialog twoButtonDialog(Context context, IBinder token, CharSequence title,
      CharSequence message, Runnable confirmRunner, Runnable cancelRunner) {
    AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getText(android.R.string.yes), new RunnableClickListener(confirmRunner));
    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(android.R.string.no), new RunnableClickListener(cancelRunner));
    showDialog(dialog, context, token, title, message);
    return dialog;
  }

  /**
   * This helper method converts text with URLs to SpannableString where URLs
   * are "clickable".
   *
   * @param context the application context to start viewUrl runner
   * @param text the text that may contain URLs
   * @param viewUrl specifies the action that should be done after clicking on
   *        the text.
   */
  public static CharSequence makeUrlSpanMessage(Context context, CharSequence text,
      Runnable viewUrl) {
    // Linkify adds a URLSpan for each web URL. Each is then swapped for a UrlClickableSpan over
    // the same range, so a click goes through viewUrl.
    SpannableString msg = new SpannableString(text);
    Linkify.addLinks(msg, Linkify.WEB_URLS);
    // The spans are copied into an array first, so removing and adding spans inside the loop does
    // not affect the iteration.
    URLSpan[] spans = msg.getSpans(0, msg.length(), URLSpan.class);
    for (URLSpan span : spans) {
      // Range and flags must be read before removeSpan, because a detached span reports -1 for its
      // start and end.
      int start = msg.getSpanStart(span);
      int end = msg.getSpanEnd(span);
      int flags = msg.getSpanFlags(span);
      String url = span.getURL();
      msg.removeSpan(span);
      ClickableSpan clickable = new UrlClickableSpan(url, context, viewUrl);
      msg.setSpan(clickable, start, end, flags);
    }
    return msg;
  }

  /**
   * Show the dialog. If the message contains URLs, make them clickable.
   */
  private static void showDialog(AlertDialog dialog, Context context, IBinder token, CharSequence title,
      CharSequence message) {
    // With a token, the dialog attaches to that window. FLAG_NOT_FOCUSABLE keeps it from taking
    // input focus away from that window.
    if (token != null) {
      Window window = dialog.getWindow();
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.token = token;
      lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
      window.setAttributes(lp);
      window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    if (title != null) {
      dialog.setTitle(title);
    }
    dialog.setMessage(message);
    dialog.show();
    // This runs after show(), because the message TextView exists only once the dialog content is
    // created. Only a SpannableString gets clickable links.
    if (message instanceof SpannableString) {
      // make URLs clickable
      SpannableString spannableString = (SpannableString) message;
      ClickableSpan[] spans = spannableString.getSpans(0, message.length(), ClickableSpan.class);
      if ((spans != null) && (spans.length > 0)) {
        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

}
