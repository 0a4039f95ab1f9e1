/*
 * Keeps a list of mention ranges over the text, each tied to a user id, and makes each mention act
 * as one unit. insertMentions adds the text, a range and a colour span. onTextChanged shifts or
 * drops ranges through adjustRanges and repaints the spans, and onSelectionChanged moves the
 * cursor or selection out of a mention's interior. Backspace goes through MentionInputConnection:
 * with the cursor at a mention's end, the first press selects the whole mention and the next
 * deletes it, and the removed range is reported to the Listener. Typing a single @ calls
 * onMentionTrigger.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>EditText for @ mentions</p>
 *
 *
 * <p>An editText can contain more than one mention.</p>
 */
public class AtEditText extends EditText {

    /**
     * onTextChanged2 receives every text change after the ranges are adjusted. onRangeRemoved
     * reports only the mentions removed by backspace handling, not ranges dropped inside
     * adjustRanges.
     */
    public interface Listener {
        public void onMentionTrigger();
        public void onTextChanged2(CharSequence s, int start, int before, int count);
        public void onRangeRemoved(long userId);
    }
    
    /**
     * A Text range
     *
     *
     */
    public class MentionRange implements Comparable {
        /**
         * Span [start, end) of the mention in the current text, kept in step with edits by
         * adjustRanges.
         */
        int start;
        int end;
        long userId = 0;

        /**
         * Orders by start only, for Collections.sort. The cast throws ClassCastException for any
         * other argument type.
         */
        @Override
        public int compareTo(Object o) {
            MentionRange range = (MentionRange) o;
            return this.compareStart(range);
        }

        MentionRange(int start, int end, long userId){
            this.start = start;
            this.end = end;
            this.userId = userId;
        }

		/**
		 * Whether this range lies within [from, to] or [to, from], such as in a backspace
		 * @return true if this range lies within the given bounds
		 */
		boolean isWithin(int from, int to){
			return  (start >= from && end <= to) || (start >= to && end <= from);
	    }

		/**
		 * True when either endpoint lies strictly inside. A cursor on a boundary does not count,
		 * which lets onSelectionChanged stop after it snaps. For range 4..10, (4, 4) gives false
		 * and (6, 6) gives true.
		 */
		boolean isInside(int from, int to){
			return  (from > start && from < end) || (to > start && to < end);
		}

		/**
		 * Uses the closed interval, so for range 4..10 both cursor 4 and cursor 10 count as
		 * contained.
		 */
		boolean contains(int from, int to){
			return start <= from && end >= to;
		}

		/**
		 * Matches in either direction, because backspace selects a mention as (end, start).
		 */
		boolean matches(int from, int to){
			return (start == from && end == to) || (start == to && end == from);
		}

		/**
		 * Snaps a cursor to the nearer boundary, with ties going to end. For range 4..10, cursor 7
		 * gives dStart 3 and dEnd 3, so 10; cursor 6 gives 2 and 4, so 4.
		 */
		int mapCursor(int cursor){
			int dStart = cursor - start;
			int dEnd = end - cursor;

			if(dStart - dEnd >= 0){
				return end;
			}
			else{
				return start;
			}
		}

		@Override
		public String toString(){
			return "Range [from="+this.start+", to="+this.end+"]";
		}

		/**
		 * Equal starts return 0, and Collections.sort is stable, so mentions with the same start
		 * keep their insertion order.
		 */
		public int compareStart(MentionRange range){
			int oStart = range.start;

            if(this.start > oStart){
            	return 1;
           	}
            else if(this.start < oStart){
            	return -1;
            }

            return 0;
		}

		public long getUserId() {
			return userId;
		}
    }

    /**
     * Wraps the keyboard's connection so that deletes reach the mention logic before the text
     * changes.
     */
    private class MentionInputConnection extends InputConnectionWrapper {

        private EditText editText;

        MentionInputConnection(InputConnection target, boolean mutable, AtEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the key-down of a delete is handled here; every other event passes straight
            // through.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();

                // The range containing the selection, if any. A cursor exactly on a mention's
                // start or end counts.
                MentionRange sRange = findRangeAt(selectionStart, selectionEnd);

                if(sRange == null){
                    inMentionSelection = false;

                    // Outside any mention, mentions wholly inside the selection are removed and
                    // reported before the plain delete runs. adjustRanges would otherwise drop
                    // them without a report.
                    List<MentionRange> ranges = findRangesInSelection(selectionStart,selectionEnd);

                    for(int i = 0; i < ranges.size(); ++i){
                        MentionRange range = ranges.get(i);

                        AtEditText.this.ranges.remove(range);

                        if(listener != null){
                            listener.onRangeRemoved(range.getUserId());
                        }
                    }

                    return super.sendKeyEvent(event);

				}
                else {
                    // we started in a range. reselect the range

                    if(inMentionSelection || selectionStart == sRange.start){
                        if (selectionStart != selectionEnd) {// when selection range, delete text and update mention ranges
                            List<MentionRange> ranges = findRangesInSelection(selectionStart,selectionEnd);

                            for(int i = 0; i < ranges.size(); ++i){
                                MentionRange range = ranges.get(i);

                                AtEditText.this.ranges.remove(range);

                                if(listener != null){
                                    listener.onRangeRemoved(range.getUserId());
                                }
                            }

                            inMentionSelection = false;
                        }

                        // Reached when the mention is already selected from the previous press, or
                        // when the cursor sits at its start. In the second case the delete removes
                        // the character before the mention.
                        return super.sendKeyEvent(event);
                    }
                    else{
                        // First backspace at a mention's end: select the whole mention in reverse
                        // and consume the key, so nothing is deleted yet.
                        inMentionSelection = true;
                        activeRange = sRange;
                        setSelection(sRange.end, sRange.start);
                        return true;
                    }
                }
            } else {
                return super.sendKeyEvent(event);
            }
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
				// route a single backspace through sendKeyEvent so mention ranges are handled
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            // Longer deletions skip the mention handling here; adjustRanges still drops the ranges
            // they cover afterwards.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Mention ranges, sorted by start after each insertMentions, and shared with callers through
     * getRangeList and setmRangeArrayList.
     */
    private List<MentionRange> ranges = new ArrayList<MentionRange>();
    private int mentionColor = Color.BLACK;

    /**
     * Set once backspace has selected a whole mention, so the next backspace deletes it; cleared
     * when the cursor leaves the mention or a selection is deleted.
     */
    private boolean inMentionSelection;
    /**
     * Created by the first setText or append and reused afterwards, so both methods post the same
     * instance.
     */
    private Runnable updateRunnable;

    /**
     * The mention most recently selected by backspace. onSelectionChanged leaves a selection
     * matching it alone. It is never reset.
     */
    private MentionRange activeRange;

    private Listener listener;

    public AtEditText(Context context) {
        super(context);
        initDefaults();
    }

    public AtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public AtEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Returns the live list, not a copy, so changes go both ways.
     */
    public List<MentionRange> getRangeList(){
		return this.ranges;
	}

    /**
     * The given list is used as it is, and is later sorted and edited in place.
     */
    public void setmRangeArrayList(List<MentionRange> rangeArrayList) {
		this.ranges = rangeArrayList;
	}

    public void setCustomListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every keyboard connection gets the mention wrapper, created mutable.
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        if (updateRunnable == null) {
            updateRunnable = new MoveCursorToEnd(this);
        }

        // Runs the shared runnable later on the UI thread, after the text change has finished.
        this.post(updateRunnable);
    }

    @Override
    public void append(CharSequence text, int start, int end) {
        super.append(text, start, end);

        if (updateRunnable == null) {
            updateRunnable = new MoveCursorToEndTask(this);
        }

        this.post(updateRunnable);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a single inserted character is checked, at start, so pasted text holding @ does not
        // trigger.
        if(count == 1 && !TextUtils.isEmpty(s)){

            String s_char = String.valueOf(s.toString().charAt(start));

            if("@".equals(s_char)){
                if(listener != null){
                    listener.onMentionTrigger();
                }
            }
        }

        // Ranges are adjusted before the listener runs, so onTextChanged2 sees the updated ranges.
        adjustRanges(start, before, count);

        if(listener != null){
            listener.onTextChanged2(s, start, before, count);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
    	// nb: this will get hit when appending text (@) and removing text (backspace)

        super.onSelectionChanged(selStart, selEnd);

        // Without this, the (end, start) selection made by backspace would be processed again.
        if(activeRange != null && activeRange.matches(selStart, selEnd)) { // the selected mention is already fully selected
            return;
        }

        MentionRange sRange = findRangeAt(selStart, selEnd);

        if(sRange != null && sRange.end == selEnd) { // has moved into an array and come out. need to catch
            inMentionSelection = false;
        }

        // Finds the first range that has a selection endpoint strictly inside it. Each
        // setSelection below calls this method again, but the new positions sit on boundaries,
        // which isInside ignores, so the next pass stops.
        MentionRange range = findRangeOverlapping(selStart, selEnd);

        if(range != null) {
            if(selStart == selEnd){// zero-width selection
                setSelection(range.mapCursor(selStart));// set selection start and end is same as cursor position
            }
            else{
                // A selection reaching into a mention is widened to take in all of it. For range
                // 4..10, selection 2..6 becomes 2..10, and 6..12 becomes 4..12.
                if(selEnd < range.end){
                	setSelection(selStart, range.end);
                }
                if(selStart > range.start){
                	setSelection(range.start, selEnd);
                }
            }
        }
    }

    public void setMentionTextColor(int color) {
        this.mentionColor = color;
    }

    private void initDefaults() {
        mentionColor = Color.BLACK;
    }

    /***
     * insert mentions method
     * @param mentions mention texts to insert at the selection
     * @param userids user ids matching the mentions
     */
    public void insertMentions(List<String> mentions, List<Long> userids) {
        // Each mention takes its user id from the same index in userids.
        if (mentions != null) {
            Editable editable = this.getText();
            int start,end;

            if (editable != null) {
                for (int i = 0; i < mentions.size(); i++) {
                    String mention = mentions.get(i);
                    start = this.getSelectionStart();
                    end = this.getSelectionEnd();

                    // At a cursor the text is inserted there. Otherwise it replaces the selection
                    // and the cursor moves after it.
                    if (start == end) {
                        editable.insert(end, mention);
                        start = end;
                        end = start + mention.length();
                    } else {
                        editable.replace(start, end, mention);
                        end = start + mention.length();
                        this.setSelection(end);
                    }

                    // The range is added after the edit, so the adjustRanges pass set off by that
                    // edit shifts only older ranges, not this one.
                    this.ranges.add(new MentionRange(start, end, userids.get(i)));
                    if(editable != null && !TextUtils.isEmpty(editable.toString())){
                    	editable.setSpan(new ForegroundColorSpan(this.mentionColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Sorting once, after all insertions, keeps the list ordered by start.
                Collections.sort(this.ranges);
            }
        }
    }

    /**
     * Shifts every range that ends after start by count - before, and drops a range wholly inside
     * the replaced text. For example, range 10..15 with 2 characters typed at 3 becomes 12..17. On
     * empty text nothing changes.
     */
    public void adjustRanges(int start, int before, int count) {
        Editable editable = this.getText();
        if(editable != null && this.ranges != null && !TextUtils.isEmpty(editable.toString())){
	        List<Integer> inRange = new ArrayList<Integer>();

	        boolean isOutside = true;
	        for(int i = 0; i < this.ranges.size(); i++){
	            MentionRange range = this.ranges.get(i);
	            int end = range.end;

	            // Ranges ending at or before start are untouched. Typing at 8, right after a
	            // mention ending at 8, leaves that mention as it is.
	            if(end > start){
	            	inRange.add(i);
	            	isOutside = false;
	            }
	        }

	        if(isOutside == false){
	        	List<MentionRange> removeRanges = new ArrayList<MentionRange>();
	
	        	for(int i = 0; i < inRange.size(); i++){
	                int index = inRange.get(i);
	
	                // Delete example: removing 6 characters at 4 (before 6, count 0) drops range
	                // 4..10, while range 12..15 shifts by -6 to 6..9.
	                MentionRange range = this.ranges.get(index);
	
	                // A mention wholly covered by the replaced text is dropped.
	                if(before > 0 && range.isWithin(start, start + before)){
	                	removeRanges.add(range);
	                	continue;
	                }
	
	                range.start += count - before;
	                range.end += (count - before);
	
	                // A shift past either end of the text also drops the range.
	                if(range.start < 0)	{
	                	removeRanges.add(range);
	                }
	                if(range.end > editable.toString().length()){
	                	removeRanges.add(range);
	                }
	            }
	        	
	        	// Removal waits until the loop ends, because the loop works by index into the
	        	// list.
	        	for(int i=0;i< removeRanges.size();i++){
	        		MentionRange range = removeRanges.get(i);
	        		this.ranges.remove(range);
	        	}
	
	            //remove span
	            ForegroundColorSpan cSpans[] = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
	
	            // Every colour span is cleared and then repainted from the ranges, so the spans
	            // match the adjusted positions.
	            for(ForegroundColorSpan span : cSpans){
	                editable.removeSpan(span); // assuming that there are no other spans
	            }
	            
	            // add span
	            for(int i = 0; i < this.ranges.size(); i++) {
	                MentionRange range = this.ranges.get(i);
	                editable.setSpan(new ForegroundColorSpan(this.mentionColor), range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	            }
	        }
        }
    }

    /**
     * First range containing the selection; list order decides when several do.
     */
    private MentionRange findRangeAt(int start, int end) {
        if(this.ranges != null){
            for(MentionRange range : this.ranges){
                if(range.contains(start, end)){
                    return range;
                }
            }
        }

        return null;
    }

    /**
     * First range with an endpoint of the selection strictly inside it.
     */
    private MentionRange findRangeOverlapping(int start, int end) {
        if(this.ranges != null){
            for(MentionRange range : this.ranges){
                if(range.isInside(start, end)){
                    return range;
                }
            }
        }

        return null;
    }

	/**
	 * All ranges wholly inside the selection, taken in either direction. It returns null only when
	 * the list is null.
	 */
	private List<MentionRange> findRangesInSelection(int start, int end){

		MentionRange range;

		if(this.ranges != null){

            List<MentionRange> selectionRanges = new ArrayList<MentionRange>();

            for(int i = 0; i < this.ranges.size(); ++i){
            	range = this.ranges.get(i);

                if(range.isWithin(start, end)){
                    selectionRanges.add(range);
                }
            }

            return selectionRanges;
		}
		return null;
	}
}
