/*
 * Shows a list of airing times in a dialog without a title bar, with each row pairing an airing
 * time text and its channel's logo. show builds the fragment through newInstance, which stores the
 * list in a field. onCreateView then hands that list to the inner adapter. The adapter looks up
 * each row's channel in a channels map that it takes from the data model when it is built.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.model.AirTime;
import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.util.ActivityUtil;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class AiringTimesDialog extends DialogFragment{
    private static final String FRG_DIALOG = "DIALOG";
    
    public static void show(FragmentManager fm, List<AirTime> airtimes){
    	AiringTimesDialog dialog = AiringTimesDialog.newInstance(airtimes); 
    	dialog.show(fm, FRG_DIALOG);
    }
    public static AiringTimesDialog newInstance(List<AirTime> airtimes) {
    	AiringTimesDialog fragment = new AiringTimesDialog();
    	fragment.setAirtimes(airtimes);
        return fragment;
    }
    
    /**
     * Held only in this field, not in the fragment arguments; the adapter treats a null list as
     * empty.
     */
    private List<AirTime> airtimes;
    
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// The title bar is removed here, before the dialog's content is set, since window features
		// must be requested before that point.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		return dialog;
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	if (getDialog() != null && ActivityUtil.isTablet(getActivity())) {
			// On tablets the width is fixed at 400dp converted to pixels, so a density of 2.0
			// gives 800 pixels, while other devices keep the default dialog size.
			int width = (int) (400 * getResources().getDisplayMetrics().density); // 400dp
			int height = WindowManager.LayoutParams.WRAP_CONTENT; // height: wrap_content
			
			getDialog().getWindow().setLayout(width, height);
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	LinearLayout view = (LinearLayout) inflater.inflate(R.layout.f_airing_times, null);
    	
    	ListView listView = (ListView) view.findViewById(R.id.f_airing_times_listView);
    	Button closeButton = (Button) view.findViewById(R.id.f_airing_times_closeButton);
    	
    	closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	
    	// The activity is the context the adapter uses to inflate rows and to read the channels
    	// map.
    	listView.setAdapter(new AirtimesAdapter(getActivity(), airtimes));
    	
    	return view;
    }
    
	public void setAirtimes(List<AirTime> airtimes) {
		this.airtimes = airtimes;
	}
    
    class AirtimesAdapter extends BaseAdapter{
    	private List<AirTime> airtimes;
    	private Context context;
    	private HashMap<String, Channel> channels;
    	
    	public AirtimesAdapter(Context context, List<AirTime> airtimes){
    		this.airtimes = airtimes;
    		this.channels = AppUtil.getDataModel(context).getChannelsModel().getChannels();
    		this.context = context;
    	}
    	
		@Override
		public int getCount() {
			return airtimes == null ? 0 : airtimes.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; getView builds each row from its position
			// alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AirTime airTime = this.airtimes.get(position);
			
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.li_airtimes, null);
			
			TextView tv = (TextView) view.findViewById(R.id.li_airtimes_text);
			ImageView iv = (ImageView) view.findViewById(R.id.li_airtimes_channelLogo);
			
			tv.setText(airTime.getAiringTimeString(context));
			
			// The logo is set only when the airing's channel key is in the channels map; otherwise
			// the image view keeps its layout default.
			if (channels.get(airTime.getChannel()) != null) {
				ImageUtil.displayImage(iv, channels.get(airTime.getChannel()).getLogoUrl(), null);
			}
			
			return view;
		}
    }
}
