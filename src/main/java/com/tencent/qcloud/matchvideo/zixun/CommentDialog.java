/*
 * Input dialog with a comment field and two tappable labels, "send" and "edit". onCreate inflates
 * the layout, stretches the window to full width and then wires the back key and the two click
 * handlers. Callers register an OnCommitListener and an OnEditListener through the setters, and
 * onClick routes each label's tap to the matching listener. The views are looked up only in
 * onCreate, so the view fields stay null until the dialog is first shown.
 */
package com.tencent.qcloud.matchvideo.zixun;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qcloud.matchvideo.R;

//评论窗体
public class CommentDialog extends Dialog implements View.OnClickListener  {

    TextView tv_commit;
    TextView tv_edit;//编辑textview
    private OnCommitListener listener;
    private OnEditListener edit_listener;


    EditText et_comment;

    private Context context;

    /**
     * Applies the inputDialog theme. Only this constructor records the context; the two-argument
     * one leaves the field null.
     */
    public CommentDialog(Context context) {
        this(context, R.style.inputDialog);
        this.context=context;
    }

    public CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.comment_dialog_layout);
        final Window window = this.getWindow();
        // Set after setContentView so the window spans the screen width and its height wraps the
        // inflated content.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        et_comment = (EditText) findViewById(R.id.dialog_comment_content);
        tv_commit = (TextView) findViewById(R.id.dialog_comment_send);
        tv_edit=(TextView)findViewById(R.id.dialog_comment_edit);
        initListener();
    }

    private void initListener() {
        //回退键使输入框消失
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Checking for a zero repeat count means a held back key cancels once, not on
                // every repeat. Returning false leaves the event to the dialog's normal key
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    CommentDialog.this.cancel();
                }
                return false;
            }
        });

        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //点击监听，来区分编辑和发送
        tv_commit.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
    }

    //提交监听接口
    public interface OnCommitListener {
        void onCommit(EditText et, View view);
    }
    public interface OnEditListener{
        void onEdit();

    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.listener = listener;
    }

    public void setOnEditListener(OnEditListener listener){
        this.edit_listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id. A tap whose listener was never set is ignored.
        switch (v.getId()){
            case R.id.dialog_comment_edit:
                if(null!=edit_listener){
                    edit_listener.onEdit();
                }
                break;
            case R.id.dialog_comment_send:
                if (null != listener) {
                    // The EditText itself is passed so the listener can read or clear the text.
                    // The dialog does not dismiss itself here; the listener must do so if needed.
                    listener.onCommit(et_comment, v);
                }
                break;
        }

    }

}
