package com.mivatec.skin.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji from what is typed or pasted; the other filters of the view stay.
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	/**
	 * Emoji: characters outside the basic plane, the symbol and dingbat blocks, variation
	 * selectors and the zero width joiner that binds emoji together.
	 */
	static boolean isEmoji(int codePoint) {
		return codePoint > 0xFFFF
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
				|| codePoint == 0x200D || codePoint == 0x20E3;
	}

	static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			StringBuilder sb = null;
			for (int i = start; i < end;) {
				int cp = Character.codePointAt(source, i);
				int next = i + Character.charCount(cp);
				if (isEmoji(cp)) {
					if (sb == null)
						sb = new StringBuilder(source.subSequence(start, i));
				} else if (sb != null) {
					sb.append(source, i, next);
				}
				i = next;
			}
			// null keeps the input as it is
			return sb;
		}
	}
}
