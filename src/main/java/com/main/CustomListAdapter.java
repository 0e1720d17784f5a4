/*
 * Binds a list of SpeakersModel entries to list_row views, reusing rows through a holder that
 * caches their child views. getView fills in the organization, loads the thumbnail through the
 * shared Volley ImageLoader, and builds the name line from an optional title, the name and the
 * suffix, each with its own text size.
 */
package com.main;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.appp.AppController;
import com.model.SpeakersModel;
import com.evrario.nbaagc2016.R;
import com.utility.NBAUtility;

import java.util.List;

public class CustomListAdapter extends BaseAdapter
{
	/** The context. */
	Context mContext;

	private List<SpeakersModel> speakersList;
	/**
	 * One loader from the application singleton serves every row, so thumbnails share its cache.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Kept as a field but reset at the start of each row, so one row's title cannot carry over
	 * into the next.
	 */
	SpannableString prefixString = null;
	public CustomListAdapter(Context c, List<SpeakersModel> speakersList) {
		this.mContext = c;
		this.speakersList = speakersList;
	}

	@Override
	public int getCount() {
		return speakersList.size();
	}

	@Override
	public Object getItem(int location) {
		return speakersList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder myHolder;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A new view is inflated only when there is no recycled one; its holder is stored in the
		// tag so reused views skip findViewById.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_row, parent, false);
			myHolder = new MyHolder(convertView);
			convertView.setTag(myHolder);
		}
		else
		{
			myHolder = (MyHolder) convertView.getTag();
		}
		myHolder.organization.setText(speakersList.get(position).getOrganization());
		myHolder.thumbNail.setImageUrl(speakersList.get(position).getThumbnailUrl(), imageLoader);
		prefixString = null;
		// The title is used only when it is non-null and non-empty; otherwise neither it nor its
		// trailing space is added.
		if(speakersList.get(position).getTitle() != null && speakersList.get(position).getTitle().length() > 0)
		{
			prefixString = new SpannableString(speakersList.get(position).getTitle());
			prefixString.setSpan(new AbsoluteSizeSpan(new NBAUtility(mContext).dpToPixels(14)), 0, prefixString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		SpannableString nameSpannableString = new SpannableString(speakersList.get(position).getName());
		nameSpannableString.setSpan(new AbsoluteSizeSpan(new NBAUtility(mContext).dpToPixels(14)), 0, nameSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableString suffixSpannableString = new SpannableString(speakersList.get(position).getSuffix());
		suffixSpannableString.setSpan(new AbsoluteSizeSpan(new NBAUtility(mContext).dpToPixels(13)), 0, suffixSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Title "Dr", name "N" and suffix "S" give "Dr N  S", with the title and name at 14dp and
		// the suffix at 13dp; with no title the result is "N  S".
		myHolder.name.setText(TextUtils.concat((prefixString != null ? prefixString : ""),(prefixString != null ? " " : ""), nameSpannableString, "  " ,suffixSpannableString));
	return convertView;
	}

	private class MyHolder
	{
		TextView name, organization;
		NetworkImageView thumbNail;
		MyHolder(View v)
		{
			thumbNail = (NetworkImageView) v.findViewById(R.id.photo);
			name = (TextView) v.findViewById(R.id.name);
			organization = (TextView) v.findViewById(R.id.organization);
		}
	}
}
