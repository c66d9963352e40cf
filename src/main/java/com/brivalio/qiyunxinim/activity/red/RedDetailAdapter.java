/*
 * Binds the records of one red packet, each recipient with amount, time, avatar, a lucky marker
 * and thank words, to list rows for the detail screen. Whether a row is the current user's own is
 * decided by comparing its custId with QYXApplication.getCustId(). That check controls both the
 * thank prompt and where an avatar tap leads. The thank tap is passed out through the ITanksRed
 * callback supplied by the owning screen, which opens the reply input. Dates are re-parsed on each
 * bind with a single formatter created in the constructor.
 */
package com.brivalio.qiyunxinim.activity.red;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.RoundedImageView;
import com.brivalio.qiyunxinim.QYXApplication;
import com.brivalio.qiyunxinim.activity.contacts.UserDetailActivity;
import com.brivalio.qiyunxinim.activity.personl.MeDetailActivity;
import com.brivalio.qiyunxinim.configuration.APIConfiguration;
import com.brivalio.qiyunxinim.utilities.QyxDateUtils;
import com.sict.heshiuniversity.R;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RedDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private ArrayList<RedRecordEntity> entities = new ArrayList<>();
    private SimpleDateFormat sdf = null;
    private Context mContext;
    private ITanksRed tanksRed;

    public RedDetailAdapter(Context _Context, ArrayList<RedRecordEntity> _ArrayList, ITanksRed _ITanksRed) {
        // Keeps the caller's list reference rather than a copy.
        entities = _ArrayList;
        this.mContext = _Context;
        inflater = LayoutInflater.from(_Context);
        // The pattern must match the recordTime strings exactly, or parsing fails and the row's
        // date is not updated.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        tanksRed = _ITanksRed;
    }

    public void setData(ArrayList<RedRecordEntity> _ArrayList) {
        entities = _ArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int i) {
        return entities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RedDetailViewHodler hodler;
        final RedRecordEntity redEntity = entities.get(i);
        if (view == null) {
            hodler = new RedDetailViewHodler();
            view = inflater.inflate(R.layout.item_red_record_layout, viewGroup, false);
            hodler.name = (TextView) view.findViewById(R.id.name_tv);
            hodler.thank_tv = (TextView) view.findViewById(R.id.thank_tv);
            hodler.date = (TextView) view.findViewById(R.id.date_tv);
            hodler.money = (TextView) view.findViewById(R.id.money_tv);
            hodler.imageView = (RoundedImageView) view.findViewById(R.id.avatar);
            hodler.is_bast = (LinearLayout) view.findViewById(R.id.is_bast);
            view.setTag(hodler);
        } else {
            hodler = (RedDetailViewHodler) view.getTag();
        }
        hodler.name.setText(redEntity.nickName);
        hodler.money.setText(MessageFormat.format(mContext.getResources().getString(R.string.red_size), redEntity.recordMoney));
        hodler.imageView.SetUrl(APIConfiguration.getAvatarUrlNormal(redEntity.custId, 1));
        // Only isluck equal to 1 shows the best-luck marker; recycled rows hide it again in the
        // else branch.
        if (redEntity.isluck == 1) {
            hodler.is_bast.setVisibility(View.VISIBLE);
        } else {
            hodler.is_bast.setVisibility(View.GONE);
        }

        // There are three cases: existing thank words are shown in the normal color; the current
        // user's own record without words shows a thank prompt in the main color; anyone else's
        // record without words hides the view.
        if (!TextUtils.isEmpty(redEntity.thankswords)) {
            hodler.thank_tv.setText(redEntity.thankswords);
            hodler.thank_tv.setVisibility(View.VISIBLE);
            hodler.thank_tv.setTextColor(mContext.getResources().getColor(R.color.the_color_normal));
        } else {
            if (redEntity.custId.equals(QYXApplication.getCustId())) {
                hodler.thank_tv.setVisibility(View.VISIBLE);
                hodler.thank_tv.setText(R.string.thank);
                hodler.thank_tv.setTextColor(mContext.getResources().getColor(R.color.the_main_color_normal));
            }else {
               hodler.thank_tv.setVisibility(View.GONE);
            }
        }
        try {
            // The string is parsed to milliseconds and formatted again by QyxDateUtils. On
            // ParseException the stack trace is printed and the date text keeps whatever the
            // recycled view held.
            long millionSeconds = sdf.parse(redEntity.recordTime).getTime();
            String time = QyxDateUtils.generateDateTimeString(new Date(millionSeconds));
            hodler.date.setText(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Listeners are set again on every bind so each click refers to the row now shown, not the
        // row that first used this view.
        hodler.thank_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback fires only in the same case that shows the thank prompt, so tapping
                // existing thank words does nothing.
                if (redEntity.custId.equals(QYXApplication.getCustId())) {
                    if (TextUtils.isEmpty(redEntity.thankswords)){
                        tanksRed.onTanksRed();
                    }
                }
            }
        });
        hodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty custId ignores the tap. The user's own avatar opens the personal detail
                // screen, and anyone else's opens the user detail screen with cust_id.
                if (!TextUtils.isEmpty(redEntity.custId)) {
                    Intent intent = new Intent();
                    if (redEntity.custId.equals(QYXApplication.getCustId())) {
                        intent.setClass(mContext, MeDetailActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        intent.setClass(mContext, UserDetailActivity.class);
                        intent.putExtra("cust_id", redEntity.custId);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    private class RedDetailViewHodler {
        private TextView name;
        private TextView thank_tv;
        private TextView date;
        private RoundedImageView imageView;
        private TextView money;
        private LinearLayout is_bast;
    }

    /**
     * Implemented by the owning screen to react when the current user taps the thank prompt on
     * their own record.
     */
    public interface ITanksRed{
         void onTanksRed();
    }

}
