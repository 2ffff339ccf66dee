/*
 * Builds an update prompt whose button opens the URL in a viewer app; the forced flag decides
 * whether the dialog can be cancelled, which message it shows, and whether a later button is
 * added.
 */
package com.cyvatix.mergeSdk.merge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for the update at the given URL. This one is forced: it can't be closed.
 */
public class UpdateDialog extends Dialog
{
	public UpdateDialog(Activity activity, String url)
	{
		this(activity, url, true);
	}

	/**
	 * Called with forced true by the public constructor and with false by UpdateNoticeDialog.
	 */
	protected UpdateDialog(final Activity activity, final String url, boolean forced)
	{
		super(activity);
		setTitle("版本更新");
		setCancelable(!forced);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 30, 40, 30);
		TextView message = new TextView(activity);
		message.setText(forced ? "发现新版本，请更新后继续游戏" : "发现新版本，建议更新");
		layout.addView(message);
		Button update = new Button(activity);
		update.setText("立即更新");
		update.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is not dismissed here, so a forced prompt is still shown when the
				// user comes back.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		layout.addView(update);
		if (!forced)
		{
			Button later = new Button(activity);
			later.setText("稍后再说");
			later.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			layout.addView(later);
		}
		setContentView(layout);
	}
}
