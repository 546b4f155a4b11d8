/*
 * Shows a modal quiz that draws a random QuizItem and keeps drawing until one is answered
 * correctly. loadQuestion picks the item, maps its type string to a mode and refills the options
 * list that QuizAdapter shares; option taps then update selectedIndex, answer and the row views
 * according to that mode. The commit button builds the expected answer, reports the result through
 * listener, then dismisses the dialog on a match or loads another random question. listener must
 * be set before commit is pressed, since it is called without a check.
 */
package com.valnevan.mac.sjhtbook.widget.quiz;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valnevan.mac.sjhtbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * 答题对话框，随机抽取一道题目，答对后关闭
 */
public final class QuizDialog extends Dialog {


    private ArrayList<QuizItem> items = new ArrayList<>();
    private TextView titleView;
    private Button commitButton;
    private RecyclerView recyclerView;
    private QuizAdapter adapter;

    /**
     * Row of the chosen option in single and judge modes; 0 means both the first row and nothing
     * chosen, which the tap handler relies on.
     */
    private int selectedIndex = 0;
    /**
     * The user's answer: one letter in single mode, the selected letters in row order in multiple
     * mode (built only at commit), and "YES" or "NO" in judge mode.
     */
    private String answer = "";
    private int currentIndex = 0;
    /**
     * Labels rows and forms answer letters by position, so optionCount must not exceed 26 for
     * single and multiple items.
     */
    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Button labels for judge rows, so a judge item's optionCount must be at most 2.
     */
    private String[] judgeTexts = new String[]{"正确", "错误"};
    private Context context;
    public static int MODE_SINGLE = 0;
    public static int MODE_MULTIPLE = 1;
    public static int MODE_JUDGE = 2;
    private int questionType;
    private View contentView;
    /**
     * The same list instance is handed to QuizAdapter, so clearing and refilling it in
     * loadQuestion changes what the list shows once notified.
     */
    private ArrayList<Option> options = new ArrayList<>();
    public AnswerListener listener;

    public QuizDialog(Context context, ArrayList<QuizItem> list) {
        super(context, R.style.ErrorDialog);
        // Back presses and outside touches do not cancel the dialog; the commit handler dismisses
        // it after a correct answer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.context = context;
        items = list;
        contentView = View.inflate(this.context, R.layout.view_videotest, null);
        titleView = (TextView) contentView.findViewById(R.id.title);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rec);
        adapter = new QuizAdapter(this.context, options);
        // A grid with one column lays the options out as a single vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(adapter);
        adapter.onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {

            @Override public void onItemChildClick(View view, int position) {
                Button xuanxiangBtn = (Button) view;
                ImageView xuanxiangImg = (ImageView) BaseQuickAdapter.getViewByPosition(recyclerView, position, R.id.xuanxiangImg);
                // Clearing on every tap keeps answer empty in multiple mode until commit collects
                // the selected rows.
                answer = "";
                if (questionType == MODE_SINGLE) {
                    // Example: with nothing chosen selectedIndex is 0, so a first tap on row 0
                    // takes this branch and selects it because its button is unselected; a first
                    // tap on row 2 takes the else branch, resets row 0, and sets answer to "C".
                    if (selectedIndex == position) {
                        if (xuanxiangBtn.isSelected()) {
                            xuanxiangBtn.setSelected(false);
                            selectedIndex = 0;
                            xuanxiangImg.setImageResource(R.drawable.ic_chooseno);
                            answer = "";
                        } else {
                            xuanxiangBtn.setSelected(true);
                            selectedIndex = position;
                            xuanxiangImg.setImageResource(R.drawable.ic_chooseyes);
                            answer = letters[selectedIndex];
                        }
                    } else {
                        // The previously chosen row is reset first, then the tapped row is
                        // selected, so at most one row shows as chosen.
                        xuanxiangBtn = (Button) BaseQuickAdapter.getViewByPosition(recyclerView, selectedIndex, R.id.xuanxiangBtn);
                        xuanxiangBtn.setSelected(false);
                        xuanxiangImg = (ImageView) BaseQuickAdapter.getViewByPosition(recyclerView, selectedIndex, R.id.xuanxiangImg);
                        xuanxiangImg.setImageResource(R.drawable.ic_chooseno);
                        selectedIndex = position;
                        xuanxiangBtn = (Button) view;
                        xuanxiangBtn.setSelected(true);
                        xuanxiangImg = (ImageView) BaseQuickAdapter.getViewByPosition(recyclerView, selectedIndex, R.id.xuanxiangImg);
                        xuanxiangImg.setImageResource(R.drawable.ic_chooseyes);
                        answer = letters[selectedIndex];
                    }
                } else if (questionType == MODE_MULTIPLE) {
                    // Multiple mode keeps its state in each button's selected flag alone;
                    // selectedIndex is not used.
                    selectedIndex = 0;
                    if (xuanxiangBtn.isSelected()) {
                        xuanxiangBtn.setSelected(false);
                        xuanxiangImg.setImageResource(R.drawable.ic_duoxuanno);
                    } else {
                        xuanxiangBtn.setSelected(true);
                        xuanxiangImg.setImageResource(R.drawable.ic_duoxuanyes);
                    }
                } else {
                    // Judge mode follows the single-mode logic, but the answer is "YES" for row 0
                    // and "NO" for any other row.
                    if (selectedIndex == position) {
                        if (xuanxiangBtn.isSelected()) {
                            xuanxiangBtn.setSelected(false);
                            selectedIndex = 0;
                            xuanxiangImg.setImageResource(R.drawable.ic_chooseno);
                            answer = "";
                        } else {
                            xuanxiangBtn.setSelected(true);
                            selectedIndex = position;
                            xuanxiangImg.setImageResource(R.drawable.ic_chooseyes);
                            if (selectedIndex == 0) {
                                answer = "YES";
                            } else {
                                answer = "NO";
                            }
                        }
                    } else {
                        xuanxiangBtn = (Button) BaseQuickAdapter.getViewByPosition(recyclerView, selectedIndex, R.id.xuanxiangBtn);
                        xuanxiangBtn.setSelected(false);
                        xuanxiangImg = (ImageView) BaseQuickAdapter.getViewByPosition(recyclerView, selectedIndex, R.id.xuanxiangImg);
                        xuanxiangImg.setImageResource(R.drawable.ic_chooseno);
                        selectedIndex = position;
                        xuanxiangBtn = (Button) view;
                        xuanxiangBtn.setSelected(true);
                        xuanxiangImg = (ImageView) BaseQuickAdapter.getViewByPosition(recyclerView, selectedIndex, R.id.xuanxiangImg);
                        xuanxiangImg.setImageResource(R.drawable.ic_chooseyes);
                        if (selectedIndex == 0) {
                            answer = "YES";
                        } else {
                            answer = "NO";
                        }
                    }
                }
            }
        };
        commitButton = (Button) contentView.findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Uppercasing lets stored answers in either case match the uppercase letters and
                // "YES"/"NO" that taps produce.
                String answer1 = items.get(currentIndex).answer.toUpperCase();
                String answer2 = "";
                if (questionType != MODE_JUDGE) {
                    // 标准答案的字母排序后再比较
                    String[] array = new String[answer1.length()];
                    for (int i = 0; i < answer1.length(); i++) {
                        array[i] = String.valueOf(answer1.charAt(i));
                    }
                    Arrays.sort(array, String.CASE_INSENSITIVE_ORDER);
                    for (int i = 0; i < array.length; i++) {
                        answer2 += array[i];
                    }
                } else {
                    answer2 = answer1;
                }
                if (questionType == MODE_SINGLE) {
                    // A single-mode answer is one letter, so a stored answer of two or more
                    // letters never matches here.
                    listener.onResult(answer.equals(answer2));
                    if (answer.equals(answer2)) {
                        dismiss();
                    } else {
                        loadQuestion();
                    }
                } else if (questionType == MODE_MULTIPLE) {
                    // Letters are appended in row order, so rows 0 and 2 selected gives "AC".
                    for (int i = 0; i < Integer.parseInt(items.get(currentIndex).optionCount); i++) {
                        Button xuanxiangBtn = (Button) QuizAdapter.getViewByPosition(recyclerView, i, R.id.xuanxiangBtn);
                        if (xuanxiangBtn.isSelected()) {
                            answer += letters[i];
                        }
                    }
                    listener.onResult(answer.equals(answer2));
                    if (answer.equals(answer2)) {
                        dismiss();
                    } else {
                        loadQuestion();
                    }
                } else {
                    listener.onResult(answer.equals(answer2));
                    if (answer.equals(answer2)) {
                        dismiss();
                    } else {
                        loadQuestion();
                    }
                }
            }
        });
        setContentView(contentView);
        // The first question loads only after the views and listeners are wired, since
        // loadQuestion writes into titleView and adapter.
        loadQuestion();
    }

    /**
     * Draws a random item, which may repeat the one just failed, and rebuilds the options for it;
     * an empty items list makes nextInt throw, and a non-numeric optionCount makes parseInt throw.
     */
    private void loadQuestion() {
        options.clear();
        answer = "";
        titleView.setText("");
        selectedIndex = 0;
        currentIndex = new Random().nextInt(items.size());
        // Type "1" is single choice, "3" multiple choice, and any other value judge.
        if (items.get(currentIndex).type.equals("1")) {
            questionType = MODE_SINGLE;
        } else if (items.get(currentIndex).type.equals("3")) {
            questionType = MODE_MULTIPLE;
        } else {
            questionType = MODE_JUDGE;
        }
        QuizItem item = items.get(currentIndex);
        titleView.setText(item.title);
        if (questionType == MODE_SINGLE) {

            for (int i = 0; i < Integer.parseInt(item.optionCount); i++) {
                options.add(new Option(MODE_SINGLE, letters[i]));
            }
        } else if (questionType == MODE_MULTIPLE) {

            for (int i = 0; i < Integer.parseInt(item.optionCount); i++) {
                options.add(new Option(MODE_MULTIPLE, letters[i]));
            }
        } else {
            for (int i = 0; i < Integer.parseInt(item.optionCount); i++) {
                options.add(new Option(MODE_JUDGE, judgeTexts[i]));
            }
        }
        // 通知列表刷新
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives each commit's outcome, before the dialog dismisses itself or loads the next
     * question.
     */
    public interface AnswerListener {
        void onResult(boolean isRight);
    }
}
