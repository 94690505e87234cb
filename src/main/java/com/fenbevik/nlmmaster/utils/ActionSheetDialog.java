/*
 * Bottom-anchored dialog whose rows are added one at a time to a vertical layout. builder must run
 * first, because it creates the dialog and the layout that every other method uses. Items are
 * added with addSheetItem, and show appends the cancel row just before displaying, so cancel ends
 * up last. Each click dismisses the dialog before calling its listener.
 */
package com.fenbevik.nlmmaster.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项菜单，末项为“取消”
 */
public class ActionSheetDialog {

	private final Context context;
	private Dialog dialog;
	private LinearLayout content;
	private DismissListener dismissListener;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return this;
	}

	/**
	 * Controls whether the back key can dismiss the sheet.
	 */
	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	// which 从1开始
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The index counts the rows already present, so the first item gets 1 and the third gets
		// 3; the cancel row added by show takes no index.
		final int which = content.getChildCount() + 1;
		addItem(strItem, color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is already closing when the listener runs.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		return this;
	}

	// 仅在点击“取消”时通知
	public ActionSheetDialog setDismissAction(DismissListener listener) {
		dismissListener = listener;
		return this;
	}

	public void show() {
		addItem("取消", SheetItemColor.Blue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (dismissListener != null) {
					dismissListener.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Shared row builder: each row is full width with centred 18 sp text and 36 px of vertical
	 * padding, appended to the layout in call order.
	 */
	private TextView addItem(String text, SheetItemColor color) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(color.color);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, 36, 0, 36);
		content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}

	/**
	 * Each constant holds the int that setTextColor receives for rows of that color.
	 */
	public enum SheetItemColor {
		Blue(0xFF037BFF);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public interface DismissListener {
		void dismiss();
	}
}
