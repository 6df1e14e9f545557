/*
 * Reformats an EditText as the user types. The text is uppercased, split into groups by a
 * separator and cut to 25 characters, and the cursor stays near its place. The three TextWatcher
 * callbacks share these fields and rely on running in the order before, on, after.
 */
package com.lorletor.doctor.mine.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class SpacingTextWatcher implements TextWatcher {
	private EditText editText;
	private String separator;
	StringBuilder buffer = new StringBuilder();
	int cursorPos = 0;
	int beforeLength;
	int afterLength;
	int previousGroupCount = 0;
	int changeType = 0;
	boolean pendingReformat;
	char[] chars;

	public SpacingTextWatcher(String separator, EditText editText) {
		this.editText = editText;
		this.separator = separator;
	}

	@Override
	public void afterTextChanged(Editable edit) {
		if (editText != null) {
			// The watcher detaches itself while it calls setText, because that call would
			// otherwise fire these callbacks again inside this one. It reattaches at the end.
			editText.removeTextChangedListener(this);
			if (pendingReformat) {
				cursorPos = editText.getSelectionEnd();

				// Spaces are stripped first. The separator is then inserted at buffer indexes 4,
				// 11 and 18 as the loop walks the growing buffer.
				for (int i = 0; i < buffer.length();) {
					if (buffer.charAt(i) == ' ') {
						buffer.deleteCharAt(i);
					} else {
						i++;
					}
				}

				int groupCount = 0;
				for (int i = 0; i < buffer.length(); i++) {
					if (i == 4 || i == 11 || i == 18) {
						buffer.insert(i, separator);
						groupCount++;
					}
				}

				if (groupCount > previousGroupCount) { // separators added
					// Each separator added beyond the old count moves the cursor 3 places right.
					// The cursor is then clamped to the length of the new text.
					cursorPos = cursorPos + (groupCount - previousGroupCount) * 3;
				}

				chars = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), chars, 0);
				String str = buffer.toString();

				if (str != null) {
					str = str.toUpperCase();
				}
				if (str.length() > 25) {
					str = str.substring(0, 25);
				}
				if (cursorPos > str.length()) {
					cursorPos = str.length();
				} else if (cursorPos < 0) {
					cursorPos = 0;
				}
				editText.setText(str);
				Selection.setSelection(editText.getText(), cursorPos);

				pendingReformat = false;
			} else {
				String str = editText.getText().toString();
				if (!TextUtils.isEmpty(str)) {
					int selectionPos = editText.getSelectionEnd();
					str = str.toUpperCase();
					editText.setText(str);
					Selection.setSelection(editText.getText(), selectionPos);
				}
			}
			editText.addTextChangedListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		beforeLength = s.length();
		if (buffer.length() > 0) {
			buffer.delete(0, buffer.length());
		}
		previousGroupCount = 0;

		int k = s.length();
		// k / 4 is integer division. For a 9-character old text, b is 2 and i = 1 matches the
		// range 7..11, so one earlier separator is assumed.
		int b = (int) Math.ceil(k / 4);
		for (int i = 1; i < b; i++) {
			if ((k >= (i * 7)) && (k <= (i * 7 + 4))) {
				previousGroupCount = i;
				break;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		afterLength = s.length();
		buffer.append(s.toString());
		// A reformat is flagged only when the length changed and the new text exceeds 3
		// characters. Otherwise afterTextChanged just uppercases the text and keeps the selection.
		if (afterLength != beforeLength && afterLength > 3 && !pendingReformat) {
			if (afterLength < beforeLength) {
				changeType = 1; // Char deleted
				pendingReformat = true;
			} else if (afterLength > beforeLength) {
				changeType = 2; // Char added
				pendingReformat = true;
			}
		} else {
			changeType = 0;
			pendingReformat = false;
		}
	}

}
