/*
 * Binds each Option to a quiz row with a selection icon and a labelled button for QuizDialog's
 * shared options list. The icon style follows the option's mode, the button starts unselected on
 * every bind, and button taps are passed on as child clicks.
 */
package com.valnevan.mac.sjhtbook.widget.quiz;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.ChildClickListener;
import com.valnevan.mac.sjhtbook.R;

import java.util.List;

public final class QuizAdapter extends BaseQuickAdapter {

    private List<Option> items;
    private Context context;

    public QuizAdapter(Context context, List<Option> data) {
        super(R.layout.item_quiz, data);
        this.context = context;
        this.items = data;
    }

    @Override protected final void convert(BaseViewHolder holder, Object object) {
        Option item = (Option) object;
        int type = item.type;

        ImageView xuanxiangImg = (ImageView) holder.getView(R.id.xuanxiangImg);
        if (type == QuizDialog.MODE_MULTIPLE) {
            xuanxiangImg.setImageResource(R.drawable.ic_duoxuanno);
        } else {
            xuanxiangImg.setImageResource(R.drawable.ic_chooseno);
        }
        xuanxiangImg.setTag(Integer.valueOf(holder.getLayoutPosition()));

        Button xuanxiangBtn = (Button) holder.getView(R.id.xuanxiangBtn);
        xuanxiangBtn.setText(item.label);
        // Both views are tagged with the row's layout position, the button's offset by 10086, so
        // the row at position 2 tags the image 2 and the button 10088.
        xuanxiangBtn.setTag(Integer.valueOf(holder.getLayoutPosition() + 10086));
        // QuizDialog refreshes the same rows with notifyDataSetChanged for each new question, so a
        // row must not keep the last question's selection.
        xuanxiangBtn.setSelected(false);
        // 注册按钮的子项点击事件
        holder.childClickViewIds.add(R.id.xuanxiangBtn);
        View clickView = holder.getView(R.id.xuanxiangBtn);
        if (clickView != null) {
            if (!clickView.isClickable()) {
                clickView.setClickable(true);
            }
            clickView.setOnClickListener(new ChildClickListener(holder));
        }
    }
}
