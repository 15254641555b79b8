package net.veldanor.storybranch.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * One line for a notification: who added how many nodes to, or praised, which story. Unread lines are
 * bold, read ones plain. The names follow DaoUtil's slot rule: a count of 1 reads one name, 2 reads
 * two, any other count reads three.
 */
public class TextUtil {
    private static TextUtil instance;

    private TextUtil() {
    }

    public static TextUtil getInstance() {
        if (instance == null) {
            instance = new TextUtil();
        }
        return instance;
    }

    public CharSequence judgeString(List<String> nickname, int nameNumber, int nodeNumber, String subject) {
        return mark(getCheckedString(nickname, nameNumber, nodeNumber, subject));
    }

    public CharSequence getCheckedString(List<String> nickname, int nameNumber, int nodeNumber, String subject) {
        return names(nickname, nameNumber) + "在《" + subject + "》中续写了" + nodeNumber + "个节点";
    }

    public CharSequence judgeString(List<String> nickname, int number, String subject) {
        return mark(getCheckedString(nickname, number, subject));
    }

    public CharSequence getCheckedString(List<String> nickname, int number, String subject) {
        return names(nickname, number) + "赞了你在《" + subject + "》中的节点";
    }

    private String names(List<String> nickname, int number) {
        if (number == 1) {
            return nickname.get(0);
        } else if (number == 2) {
            return nickname.get(0) + "和" + nickname.get(1);
        }
        return nickname.get(0) + "、" + nickname.get(1) + "、" + nickname.get(2) + "等" + number + "人";
    }

    private CharSequence mark(CharSequence text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
