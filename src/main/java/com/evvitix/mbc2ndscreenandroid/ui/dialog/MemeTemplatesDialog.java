/*
 * Shows a grid of meme template images for one program and hands the picked image to the host
 * activity. Creating the view starts the template download through NetworkManager at once, with a
 * weakly held listener. On success the listener flattens every result's media links into one list
 * and passes it to updateAdapter; on failure it calls networkIssue; both are skipped if the dialog
 * is gone or no longer added. updateAdapter appends to the list the adapter also holds and
 * refreshes the grid, and onAttach requires the host activity to implement MemeTemplateCallback,
 * which receives the clicked MediaLink.
 */
package com.evvitix.mbc2ndscreenandroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.AppUtil;
import com.evvitix.mbc2ndscreenandroid.app.NetworkManager;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLink;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.Stream;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;
import com.evvitix.mbc2ndscreenandroid.ui.view.FontableToast;
import com.evvitix.mbc2ndscreenandroid.util.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MemeTemplatesDialog extends DialogFragment {

  private static final String ARG_PROGRAM_ID = "program_id";
  
  private MemeTemplateCallback mCallback;

  private ProgressBar mProgressBar;
  private MemeTemplatesAdapter mAdapter;
  private List<MediaLink> mMediaLinks;
  private TextView mNoPhotosText;
  
  private LinearLayout view;

  /**
   * Create an instance of dialog for meme templates and initialize it's arguments
   * @return the new dialog
   */
  public static MemeTemplatesDialog newInstance(String programID) {
    
    MemeTemplatesDialog f = new MemeTemplatesDialog();

    // Supply the program ID as an argument.
    Bundle args = new Bundle();
    args.putString(ARG_PROGRAM_ID, programID);
    f.setArguments(args);

    return f;
  }
  
  /**
   * Builds the dialog with the program ID in its arguments and shows it under a fixed tag.
   */
  public static void showDialog(FragmentManager fm, String programID) {
    
    MemeTemplatesDialog dialog = MemeTemplatesDialog.newInstance(programID);
    dialog.show(fm, "DIALOG_MEME_TEMPLATES");
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
    LinearLayout v = (LinearLayout) inflater.inflate(R.layout.f_meme_templates, null);
    view = v;
    mNoPhotosText = (TextView) view.findViewById(R.id.f_meme_templates_noPhotos);
    
    // Read from the arguments set by newInstance; it selects which program's templates are
    // downloaded.
    String programID = getArguments().getString(ARG_PROGRAM_ID);
    
    // Get network manager
    NetworkManager mNetworkManager = AppUtil.getNetworkManager(getActivity());
    // Start downloading meme templates
    mNetworkManager.getMemeTemplates(new GetMemeTemplatesListener(this), programID);
    
    mProgressBar = (ProgressBar) v.findViewById(R.id.f_meme_templates_progressBar);
    GridView templatesGridView = (GridView) v.findViewById(R.id.f_meme_templates_gridView);
    
    // This one list is shared by the adapter and the click handler, so updateAdapter appends to it
    // rather than replacing it, and grid positions index it directly.
    mMediaLinks = new ArrayList<MediaLink>();
    mAdapter = new MemeTemplatesAdapter(getActivity(), mMediaLinks);
    
    templatesGridView.setAdapter(mAdapter);
    templatesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        
        // mCallback is the host activity, set in onAttach.
        mCallback.onMemeTemplateClick(mMediaLinks.get(position));
      }
    });
    
    return view;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    
    // Remove dialog title bar
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    
    return dialog;
    
  }
  
  public interface MemeTemplateCallback {
    public void onMemeTemplateClick(MediaLink mediaLink);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    try {
      // A host that does not implement the interface fails here, when the dialog attaches, rather
      // than on the first template click.
      mCallback = (MemeTemplateCallback) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement MemeTemplateCallback.");
    }
  }
  
  class MemeTemplatesAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<MediaLink> mMediaLinks; 
    
    public MemeTemplatesAdapter(Context ctx, List<MediaLink> mediaLinks) {
      this.mContext = ctx;
      this.mMediaLinks = mediaLinks;
    }

    @Override
    public int getCount() {
      return mMediaLinks.size();
    }

    @Override
    public Object getItem(int pos) {
      return mMediaLinks.get(pos);
    }

    @Override
    public long getItemId(int pos) {
      // The position serves as the item ID.
      return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
      MediaLink link = mMediaLinks.get(pos);
      View v = convertView;
      // A cell is inflated only when no recycled view is offered; the thumbnail is loaded on every
      // bind so a recycled cell gets this position's image.
      if (v == null) {
        v = LayoutInflater.from(mContext).inflate(R.layout.gi_meme_templates, null);
      }
      
      ImageView iv = (ImageView) v.findViewById(R.id.gi_meme_templates_iv);
      
      ImageUtil.displayImage(iv, link, ImageUtil.ImageSize.THUMBNAIL, null);
      
      return v;
    }
    
  }
  
  /**
   * Runs once per download result: hides the spinner, appends the links, and shows the no-photos
   * text only when this batch is empty.
   */
  protected void updateAdapter(List<MediaLink> links) {
    mProgressBar.setVisibility(View.GONE);
    mMediaLinks.addAll(links);
    mAdapter.notifyDataSetChanged();
    
    if (links.size() == 0) {
      mNoPhotosText.setVisibility(View.VISIBLE);
    } else {
      mNoPhotosText.setVisibility(View.GONE);
    }
  }
  
  /**
   * Callback for meme template downloading
   *
   */
  static class GetMemeTemplatesListener implements NetworkManager.GetListener<Stream> {
    
    WeakReference<MemeTemplatesDialog> mMemeTemplatesDialogWeakReference;
    
    public GetMemeTemplatesListener(MemeTemplatesDialog f) {
      mMemeTemplatesDialogWeakReference = new WeakReference<MemeTemplatesDialog>(f);
    }

    public MemeTemplatesDialog getFragment() {

      // Null when the dialog was collected or is no longer added, so results arriving after
      // dismissal are ignored.
      MemeTemplatesDialog ret = mMemeTemplatesDialogWeakReference.get();
      
      if (ret != null) {
        if (!ret.isAdded()) {
          ret = null;
        }
      }
      
      return ret;
    }
    
    @Override
    public void downloaded(Stream template) {
      // Links from all results are gathered in order into one list; a null stream or null results
      // still calls updateAdapter with an empty list, so the spinner hides and the no-photos text
      // appears.
      if (getFragment() != null) {
        List<MediaLink> links = new ArrayList<MediaLink>();
        
        // Check that results are present
        if ((template != null) && (template.getResults() != null)) { 
        
          // Parse all the MediaLinks and return all of them
          for (StreamResult res : template.getResults()) {

            for (MediaLink link : res.getMediaLinks().getMediaLink()) {
              links.add(link);
            }
          }
          
          // Update the adapter
          getFragment().updateAdapter(links);
        } else {
          // Update the adapter
          getFragment().updateAdapter(links);
        }
      }
    }

    @Override
    public void downloadFailed(Exception e) {
      // On failure the spinner is hidden and a toast is shown, while the no-photos text is left as
      // it was.
      if (getFragment() != null) {
        getFragment().networkIssue();
      }
    }
    
  }

  /**
   * Give information about network failure
   */
  public void networkIssue() {
    
    mProgressBar.setVisibility(View.GONE);
    FontableToast.makeText(getActivity(), R.string.msg_network_issue,
        Toast.LENGTH_SHORT).show();
    
  }
}
