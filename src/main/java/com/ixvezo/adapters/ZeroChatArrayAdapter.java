/*
 * Builds chat bubbles for a conversation, one row per MessageProvider. getView aligns each bubble
 * left or right by who sent it. It joins the sender name, an optional timestamp and the message
 * text into one styled string, with the header smaller and gray and the name bold and larger.
 * Items are held in a private list alongside the base adapter's, and count and item lookups read
 * only that list.
 */
package com.ixvezo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvezo.lightchats.R;
import com.ixvezo.providers.MessageProvider;

import java.util.ArrayList;
import java.util.List;

public class ZeroChatArrayAdapter extends ArrayAdapter<MessageProvider>
{
	private static final String TAG="ZeroChatArrayAdapter";
	/**
	 * Overwritten on every getView call with the current row's text view; it carries no state from
	 * one call to the next.
	 */
	private TextView messageText;
	private Context context;

	private TextView chatMessageHeader;
	/**
	 * Only add here appends to it; getCount and getItem read it alone.
	 */
	private List<MessageProvider> messageProviders = new ArrayList<MessageProvider>();

	public ZeroChatArrayAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public void add(MessageProvider object)
	{
		Log.d(TAG, "add() <<");
		messageProviders.add(object);
		super.add(object);
		Log.d(TAG, "add() >>");
	}

	@Override
	public int getCount()
	{
		Log.d(TAG, "getCount() <<");
		Log.d(TAG, "getCount() >>");
		return this.messageProviders.size();
	}

	@Override
	public MessageProvider getItem(int index)
	{
		Log.d(TAG, "getItem() <<");
		Log.d(TAG, "getItem() >>");
		return this.messageProviders.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d(TAG, "getView() <<");
		View row = convertView;
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_message_layout, parent, false);
		}
		// Looked up on every call, recycled or not, since this adapter keeps no view holder.
		messageText = (TextView) row.findViewById(R.id.chat_message_text);
		MessageProvider coment = getItem(position);
		// True puts the bubble on the right with the selected user's name and the green
		// background. False puts it on the left with the profile user's name and the orange
		// background.
		boolean isMine = coment.isChatMessageLocation();
		// Built fresh for each row, so a recycled row never keeps the alignment rule of the
		// message it showed before.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		StringBuffer chatMessageStringBuffer = new StringBuffer();

		if (!isMine){
			/*
			 * Shows the message on the left side of the screen.
			 */
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			chatMessageStringBuffer.append(coment.getProfileUserName());
		}else{
			/*
			 * Shows the message on the right side of the screen.
			 */
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chatMessageStringBuffer.append(coment.getSelectedUserName());
		}
		// Marks where the name ends; the bold and 1.5x spans cover index 0 up to this value.
		int chatUserStringLength = chatMessageStringBuffer.length();

		messageText.setLayoutParams(layoutParams);

		String timestampString = coment.getChatMessageTimestamp();
		if (timestampString != null) {
			chatMessageStringBuffer.append("  ");
			chatMessageStringBuffer.append(timestampString);
			chatMessageStringBuffer.append(" \n");
		}
		// End of the header. With a null timestamp it equals chatUserStringLength, so the small
		// gray styling covers only the name. For example, name "Ann" with timestamp "10:15" gives
		// "Ann  10:15 \n": the name ends at 3 and the header at 12.
		int timestampStringLength = chatMessageStringBuffer.length();
		chatMessageStringBuffer.append(coment.getChatMessageText());

		String chatMessage = chatMessageStringBuffer.toString();
		SpannableString chatMessageStyled = new SpannableString(chatMessage);
		/*
		 * Applying style to timestamps.
		 */
		chatMessageStyled.setSpan(new RelativeSizeSpan(0.7f), 0, timestampStringLength, 0);
		/*
		 * Applying style to the chat users.
		 */
		chatMessageStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, chatUserStringLength, 0);
		// The name lies under both size spans, whose factors multiply: 0.7 times 1.5 gives about
		// 1.05 of the base size.
		chatMessageStyled.setSpan(new RelativeSizeSpan(1.5f), 0, chatUserStringLength, 0);
		/*
		 * Applying style to timestamp.
		 */
		chatMessageStyled.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, timestampStringLength, 0);

		messageText.setText(chatMessageStyled);
		messageText.setBackgroundResource(isMine ? R.drawable.speech_bubble_green : R.drawable.speech_bubble_orange);
		Log.d(TAG, "getView() >>");
		return row;
	}

}
