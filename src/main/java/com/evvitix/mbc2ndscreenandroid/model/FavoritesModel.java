/*
 * Holds the set of favorite program ids. The set is rebuilt from server data, edited one id at a
 * time, and can be joined into a comma-separated list.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.stream.FavoriteData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesModel  {
	
	private Set<String> mFavorites = new HashSet<String>();
	
	public FavoritesModel() {
	}
	
	public FavoritesModel(List<FavoriteData> favoritesData) {
		reset(favoritesData);
	}

	public boolean isEmpty() {
		return mFavorites.isEmpty();
	}
	
	public boolean isProgramFavorite(String programId) {
		return mFavorites.contains(programId);
	}
	
	/**
	 * Builds a new set and then swaps it in, so a null list gives an empty set and duplicate
	 * program ids collapse into one.
	 */
	public void reset(List<FavoriteData> favoritesData) {
		Set<String> newFavorites = new HashSet<String>();
		if(favoritesData!=null){
		for (FavoriteData favoritesDatum : favoritesData) {
			newFavorites.add(favoritesDatum.getProgramId());
		}		
		}
		mFavorites = newFavorites;
	}
	
	public void add(String id) {
		mFavorites.add(id);
	}
	
	public void remove(String id) {
		mFavorites.remove(id);
	}

	/**
	 * Joins the ids in `HashSet` iteration order, so order is not fixed. For example, {"a","b"}
	 * gives "a,b" or "b,a". The trailing comma is cut off, and an empty set gives "".
	 */
	public String getCommaSeparatedString() {
		StringBuilder sb = new StringBuilder();
		for (String id : mFavorites) {
			sb.append(id);
			sb.append(',');
		}
		int len = sb.length();
		if (len > 0) {
			sb.setLength(len - 1);
		}
		return sb.toString();
	}

	/**
	 * Returns the live set; changes through it affect the model.
	 */
	public Set<String> getFavorites() {
		return mFavorites;
	}	
}
