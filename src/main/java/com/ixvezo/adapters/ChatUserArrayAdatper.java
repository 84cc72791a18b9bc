/*
 * Supplies the rows of a list of chat users: each row has a picture, a status image, a name and an
 * unread-message badge. Every added UserInfo goes both into a private list and into the base
 * ArrayAdapter. The list view reads the count and the items back from the private list only.
 * getView inflates a row once, caches its child views in a holder stored as the row tag, and
 * refills every child on each call, so a recycled row never keeps another user's data.
 */
package com.ixvezo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvezo.data.UserInfo;
import com.ixvezo.lightchats.R;

import java.util.ArrayList;
import java.util.List;

public class ChatUserArrayAdatper extends ArrayAdapter<UserInfo> {

    /**
     * Backs getCount and getItem. Only add and clear here keep it in step with the base adapter,
     * so items put in through other ArrayAdapter methods are neither counted nor shown.
     */
    private List<UserInfo> userInfoList = new ArrayList<UserInfo>();

    private static final String TAG="ChatUserArrayAdatper";

    /**
     * Holds the four child views found once per inflated row, so a recycled row skips the
     * findViewById lookups.
     */
    static class UserInfoViewHolder {
        private  ImageView userImage;
        private ImageView userStatus;
        private TextView  userName;
        private TextView userNumberOfUnread;
    }

    /**
     * The resource id goes to the base class only; getView inflates user_layout itself.
     */
    public ChatUserArrayAdatper(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear() <<");
        userInfoList.clear();
        super.clear();
        Log.d(TAG, "clear() >>");
    }

    @Override
    public void add(UserInfo userInfo) {
        Log.d(TAG, "add() <<");
        // The base add's change notification makes the list reread its count and items, and both
        // come from userInfoList.
        userInfoList.add(userInfo);
        super.add(userInfo);
        Log.d(TAG, "add() >>");
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount() <<");
        Log.d(TAG, "getCount() >>");
        return this.userInfoList.size();
    }

    @Override
    public UserInfo getItem(int index) {
        Log.d(TAG, "getItem() <<");
        Log.d(TAG, "getItem() >>");
        return this.userInfoList.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView() <<");
        View row = convertView;
        UserInfoViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder set here earlier is taken back from the
        // tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.user_layout, parent, false);
            viewHolder = new UserInfoViewHolder();
            viewHolder.userImage = (ImageView) row.findViewById(R.id.userImg);
            viewHolder.userStatus = (ImageView) row.findViewById(R.id.userStatus);
            viewHolder.userName = (TextView) row.findViewById(R.id.userName);
            viewHolder.userNumberOfUnread = (TextView)row.findViewById(R.id.notifications);
            row.setTag(viewHolder);
        }else{
            viewHolder = (UserInfoViewHolder)row.getTag();
        }
        UserInfo userInfo = getItem(position);
        viewHolder.userImage.setImageBitmap(userInfo.getImageBitmap());
        viewHolder.userStatus.setBackground(userInfo.getStatus());
        viewHolder.userName.setText(userInfo.getUserName());

        int numberOfUnreadMessages = userInfo.getNumberOfUnread();
        // A zero or negative count hides the badge with GONE. Rows are recycled, so both branches
        // must set visibility, or a badge left from an earlier user would still show.
        if (numberOfUnreadMessages > 0){

            String value = String.valueOf(numberOfUnreadMessages);
            // One digit gets size 8 and two or more get 15. For example, 7 gives "7" and size 8,
            // while 12 gives "12" and size 15.
            int textSise =  value.length()>1?15:8;

            viewHolder.userNumberOfUnread.setTextSize(textSise);
            viewHolder.userNumberOfUnread.setText(value);
            viewHolder.userNumberOfUnread.setVisibility(View.VISIBLE);

        } else {
            viewHolder.userNumberOfUnread.setVisibility(View.GONE);
        }


        Log.d(TAG, "getView() >>");
        return row;
    }
}
