/*
 * Loading overlay that inflates the waitdialog layout at full size into a dialog themed
 * Dialog_Fullscreen by default and keeps a handle on its message text. createLoadingDialog is a
 * shortcut for the one-argument constructor.
 */
package com.symelin.gym.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.R;

public class WaitDialog extends Dialog {
    private Context context;
    // 消息
    private TextView message;

    /**
     * 创建加载框(全屏主题)
     */
    public static WaitDialog createLoadingDialog(Context context) {
        return new WaitDialog(context);
    }

    public WaitDialog(Context context) {
        this(context, R.style.Dialog_Fullscreen);
    }

    /**
     * Callers who pass their own theme still get the full-size layout and the message view,
     * because initView runs here.
     */
    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();

    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.waitdialog, null);
        // Match_parent params are set explicitly because inflating with a null parent drops the
        // root's own size attributes.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        message = (TextView) v.findViewById(R.id.message);
        setContentView(v);
    }

    /**
     * Unlike the themed constructors, this one does not call initView, so message stays null and
     * setWaitMessage cannot be used.
     */
    protected WaitDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }




    /**
     * 设置 加载信息
     *
     * @param msg
     */
    public void setWaitMessage(String msg) {
        // Works only after a constructor that ran initView; it can be called before or after show,
        // since the view is already inflated.
        message.setText(msg);
    }
}
