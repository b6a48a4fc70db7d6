/*
 * Shows the connect-to-computer help page: a toolbar with a back button and a scroll-linked title,
 * plus help text whose question phrase is a clickable span. Tapping that phrase opens a dialog
 * with a single OK button that only dismisses it.
 */
package com.vivo.upnpserver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.dialog.f_2;
import com.torviria.widget.dialog.g_2;
import com.vivo.upnpserver.R;
import com.vivo.upnpserver.utils.AppUtils;

import span.SpanLinkMovementMethod;
import span.ClickSpanAction;

public class ComputerHelpActivity extends ToolbarActivity {
  private TextView helpText;

  private void showHelpDialog() {
    g_2 builder = new g_2(this, -1);
    builder.s(getString(R.string.connect_computer_question_title));
    builder.m(getString(R.string.connect_computer_solve_confirm_dialog_content));
    // The positive button's listener just closes the dialog.
    builder.o(getString(R.string.dialog_positive_Ok), 
        (dialog, which) -> dismissDialog(dialog, which));
    f_2 dialog = builder.a();
    dialog.h(true);
    dialog.show();
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  public void initViews() {
    toolbar = findViewById(R.id.toolbar);
    String title = getResources().getString(R.string.connect_computer);
    toolbar.setTitle(title);
    toolbar.setNavigationIcon(3909);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        ComputerHelpActivity.this.finish();
      }
    });
    toolbar.bringToFront();
    toolbar.setVToolbarBlureAlpha(0);
    final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
    // Pads the content by the toolbar height so the first lines are not hidden under the toolbar,
    // which is brought to front.
    findViewById(R.id.help_content).setPadding(0, toolbar.getVToolbarMeasureHeight(), 0, 0);
    scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View view, int i, int i2, int i3, int i4) {
            // Every scroll change updates the title state and the divider under it.
            titleHelper.onScroll(scrollView, toolbar, null, ComputerHelpActivity.this);
            updateTitleDivider(scrollView);
        }
    });
    helpText = (TextView) findViewById(R.id.help_text);
    // The question string is inserted into the help text, and the same string is then passed to
    // setClickableText to locate the clickable span.
    String sourceString = String.format(ComputerHelpActivity.this.getString(R.string.help_text), getString(R.string.connect_computer_question));
    SpannableString spannableString = new SpannableString(sourceString);
    AppUtils.setClickableText(spannableString, getString(R.string.connect_computer_question), helpText, new ClickSpanAction() {
        public void onClick() {
            // Goes through the static helper to reach the private showHelpDialog.
            ComputerHelpActivity.showHelpDialogFor(ComputerHelpActivity.this);
        }
    });
    // Span clicks do not fire on a TextView without a movement method.
    helpText.setMovementMethod(new SpanLinkMovementMethod());
    helpText.setText(spannableString);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews looks up its views.
    setContentView(R.layout.activity_computer_help);
    initViews();
  }

  static void showHelpDialogFor(ComputerHelpActivity activity) {
    activity.showHelpDialog();
  }
}
