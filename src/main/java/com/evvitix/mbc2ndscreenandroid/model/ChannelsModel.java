/*
 * Keeps channels by id in insertion order and fills in their logo URLs. The URLs come first from a
 * saved map of id to logo URL, and then from the media links of program news.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.grid.Channel;
import com.evvitix.mbc2ndscreenandroid.model.json.programnews.ProgramNews;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChannelsModel {

	/**
	 * A `LinkedHashMap` keeps the first insertion order; putting an id that already exists
	 * replaces the channel but keeps its position.
	 */
	private LinkedHashMap<String, Channel> mChannels = new LinkedHashMap<String, Channel>();

	public ChannelsModel(Channel[] channels, Map<String, String> savedChannels) {
		reset(channels, savedChannels);
	}
	
	/**
	 * Adds or replaces entries without clearing first, so ids absent from a later array remain.
	 * `savedChannels` must be non-null whenever a non-null channel is present. A null or empty
	 * saved URL leaves the channel's own logo as it is.
	 */
	public void reset(Channel[] channels, Map<String, String> savedChannels) {
		if (channels != null) {
			for (Channel channel : channels) {
				if (channel != null) {
					String id = channel.getId();
					if(savedChannels.get(id) != null && !savedChannels.get(id).isEmpty()){
						String logoUrl = savedChannels.get(id);
						channel.setLogoUrl(logoUrl);
					}
					mChannels.put(id, channel);
				}	
			}
		}
	}

	/**
	 * Returns a new list, so changing the list leaves the map alone, but the `Channel` objects are
	 * shared.
	 */
	public List<Channel> getChannelsList() {
		List<Channel> listChannels = new ArrayList<Channel> (mChannels.values());
		return listChannels;
	}

	/**
	 * Looks only at the first article entry's media links. Each channel takes the href of the
	 * first link whose text contains the channel id, ignoring case. For example, id "ch1" matches
	 * ".../CH1_logo.png". Media links with no links are skipped.
	 */
	public void merge(ProgramNews programNews) {
		// get the logo url
		if(programNews!=null){
		if(programNews.getArticles()!=null){
			if(programNews.getArticles().getEntry()!=null && !programNews.getArticles().getEntry().isEmpty()){
			if(programNews.getArticles().getEntry().get(0).getMediaLinks()!=null){
			if(programNews.getArticles().getEntry().get(0).getMediaLinks().getMediaLink()!=null){
				for(Channel channel: getChannelsList()){
					for(MediaLink mediaLink :programNews.getArticles().getEntry().get(0).getMediaLinks().getMediaLink()){
						if(mediaLink.getLink() == null || mediaLink.getLink().isEmpty()){
							continue;
						}

						String logoUrl = mediaLink.getLink().get(0).getHref();
						if(logoUrl != null && logoUrl.toLowerCase(Locale.US)
								.contains(channel.getId().toLowerCase(Locale.US))){
							channel.setLogoUrl(logoUrl);
							break;
						}
					}

				}
			}
			}
			}}}
	}

	public void setChannels(Channel[] channels, Map<String, String> savedChannels) {
		reset(channels, savedChannels);
		
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public LinkedHashMap<String, Channel> getChannels() {
		return mChannels;
	}

	public boolean isEmpty() {
		return mChannels.isEmpty();
	}

	public Channel getChannelById(String channelId) {
		return mChannels.get(channelId);
	}
	
	
}
