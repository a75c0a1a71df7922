package com.evvitix.mbc2ndscreenandroid.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvitix.mbc2ndscreenandroid.R;
import com.evvitix.mbc2ndscreenandroid.app.UrlProvider;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Link;
import com.evvitix.mbc2ndscreenandroid.model.json.common.Thumbnail;
import com.evvitix.mbc2ndscreenandroid.model.json.favorites.Favorite;
import com.evvitix.mbc2ndscreenandroid.model.json.populars.Populars;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLink;
import com.evvitix.mbc2ndscreenandroid.model.json.stream.MediaLinks;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that pick a size-specific image url from server data and pass it to the Universal
 * Image Loader singleton. Only the sizes 72x48, 180x120, 450x300 and 1023x682 are ever selected;
 * 135x90 and 300x200 are only written into thumbnails.
 */
public class ImageUtil {

	/**
	 * Valid image sizes
	 */
	public enum ImageSize {
		LOGO, THUMBNAIL, NORMAL, FULLSCREEN
	}

	/**
	 * These bounds equal the largest server size, 1023x682, whose ratio 1023 / 682 is about 1.5,
	 * the same as IMAGE_RATIO_FROM_SERVER.
	 */
	public static final int IMAGE_MAX_WIDTH = 1023;
	public static final int IMAGE_MAX_HEIGHT = 682;
	private static final String IMAGE_SIZE_72x48 = "72x48";
	private static final String IMAGE_SIZE_135x90 = "135x90";
	private static final String IMAGE_SIZE_180x120 = "180x120";
	private static final String IMAGE_SIZE_300x200 = "300x200";
	private static final String IMAGE_SIZE_450x300 = "450x300";
	private static final String IMAGE_SIZE_1023x682 = "1023x682";
	/** width to height ratio of the images from the server */
	private static final float IMAGE_RATIO_FROM_SERVER = 1.5f;

	/**
	 * Display image of the first media link.
	 * No callback is called after image loading is completed.
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param mediaLinks
	 *            media links holding the image urls.
     * @param imageSize the size of the image that is displayed
     * @param imageOptions
     *            options for image displaying
     */
    public static void displayImage(final ImageView imageView, final MediaLinks mediaLinks, 
    		ImageSize imageSize, DisplayImageOptions imageOptions) {
    	if (mediaLinks != null) {
    		// Only the first media link is used, so when mediaLinks is non-null its list must hold
    		// at least one entry.
    		displayImage(imageView, mediaLinks.getMediaLink().get(0),
				imageSize, imageOptions);
    	}
    }


    /**
     * Display image.
     * No callback is called after image loading is completed.
     * 
     * @param imageView
     *            image view to set image.
     * @param mediaLink
     *            media link holding the image urls.
     * @param imageSize the size of the image that is displayed
     * @param imageOptions
     *            options for image displaying
     */
    public static void displayImage(final ImageView imageView, final MediaLink mediaLink, 
    		ImageSize imageSize, DisplayImageOptions imageOptions) {
    	if (mediaLink != null) {
    		displayImage(imageView, mediaLink.getLink(), imageSize, imageOptions);
    	}
    }


    /**
     * Display image.
     * No callback is called after image loading is completed.
     * 
     * @param imageView
     *            image view to set image.
     * @param thumbnail
     *            thumbnail holding the image urls.
     * @param imageSize the size of the image that is displayed
     * @param imageOptions
     *            options for image displaying
     */
    public static void displayImage(final ImageView imageView, final Thumbnail thumbnail, 
    		ImageSize imageSize, DisplayImageOptions imageOptions) {
    	if (thumbnail != null) {
    		displayImage(imageView, thumbnail.getLink(), 
    				imageSize, imageOptions);
    	}
    }


	/**
	 * Display image.
	 * No callback is called after image loading is completed.
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param links
	 *            links to the image in different sizes.
     * @param imageSize the size of the image that is displayed
     * @param imageOptions
     *            options for image displaying
     */
    public static void displayImage(final ImageView imageView, final List<Link> links, 
    		ImageSize imageSize, DisplayImageOptions imageOptions) {
    	String imageUrl = getImageUrl(links, imageSize);
    	if (imageUrl != null) {
    		// Urls from Link lists go through UrlProvider.encodeUrl. Urls from Populars and
    		// Favorite are passed on unchanged.
    		displayImage(imageView, UrlProvider.encodeUrl(imageUrl), imageOptions);
    	}
    }


	/**
	 * Display image.
	 * No callback is called after image loading is completed
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param imageLink
	 *            url of image to be loaded.
     */
	public static void displayImage(final ImageView imageView, String imageLink) {
		displayImage(imageView, imageLink, null);
	}
	
	
	/**
	 * Display image.
	 * No callback is called after image loading is completed.
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param imageLink
	 *            url of image to be loaded.
	 * @param options
	 *            imageOptions for image displaying, default options if null
     */
    public static void displayImage(final ImageView imageView, String imageLink,
			DisplayImageOptions options) {
		// clear the previous image before loading the new one
		if (imageLink != null) {
            imageView.setImageBitmap(null);
			// With null options the loader uses the default display options it was configured
			// with.
			if (options == null) {
	            ImageLoader.getInstance().displayImage(imageLink, imageView);
			} else {
				ImageLoader.getInstance().displayImage(imageLink, imageView, options);
			}
		}
	}
	
	
	/**
	 * Display user avatar with placeholder for empty, loading and failed images.
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param avatarUrl
	 *            url of avatar to be loaded.
     */
	public static void displayAvatar(ImageView imageView, String avatarUrl) {
		// A null view is ignored. A null or empty url still goes to the loader, which then shows
		// the placeholder from showImageForEmptyUri.
		if (imageView != null) {
			ImageLoader.getInstance().displayImage(avatarUrl, imageView,
					AVATAR_OPTIONS);
		}
	}

	/**
	 * Shows image with given options. Allow to use listener
	 * @param imageView
	 * @param imageLink
	 * @param options
	 * @param listener
     */
	public static void displayImage(final ImageView imageView, String imageLink,
			DisplayImageOptions options, SimpleImageLoadingListener listener) {
		// clear the previous image before loading the new one
		if (imageLink != null) {
			imageView.setImageBitmap(null);
			// Unlike the three-argument overload, options are passed on as given, even when null.
			ImageLoader.getInstance().displayImage(imageLink, imageView, options, listener);
		}
	}


	/**
	 * Display image.
	 * No callback is called after image loading is completed.
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param populars
	 *            popular item holding the image urls.
     * @param imageSize the size of the image that is displayed
     * @param imageOptions
     *            options for image displaying
     */
    public static void displayImage(final ImageView imageView, final Populars populars, 
    		ImageSize imageSize, DisplayImageOptions imageOptions) {
    	// A null populars or a missing size url leaves the view untouched, without clearing it.
    	String imageUrl = getImageUrl(populars, imageSize);
    	if (imageUrl != null) {
    		displayImage(imageView, imageUrl, imageOptions);
    	}
    }


	/**
	 * Display image.
	 * No callback is called after image loading is completed.
	 * 
	 * @param imageView
	 *            image view to set image.
	 * @param favorite
	 *            favorite holding the image urls.
     * @param imageSize the size of the image that is displayed
     * @param imageOptions
     *            options for image displaying
     */
    public static void displayImage(final ImageView imageView, final Favorite favorite, 
    		ImageSize imageSize, DisplayImageOptions imageOptions) {
    	String imageUrl = getImageUrl(favorite, imageSize);
    	if (imageUrl != null) {
    		displayImage(imageView, imageUrl, imageOptions);
    	}
    }
	

    public static String getImageUrl(MediaLink mediaLink, ImageSize imageSize) {
    	return mediaLink == null ? null : getImageUrl(mediaLink.getLink(), imageSize);
    }
	
    
    public static String getImageUrl(Thumbnail thumbnail, ImageSize imageSize) {
    	return thumbnail == null ? null : getImageUrl(thumbnail.getLink(), imageSize);
    }
	

    /**
     * Returns the href of the first link whose length field equals the size string for imageSize.
     * Returns null when links is null or no link matches. imageSize must not be null, because a
     * switch on a null enum throws NullPointerException.
     */
    public static String getImageUrl(List<Link> links, ImageSize imageSize) {

    	if (links != null) {
			for (Link link : links) {
				switch (imageSize) {
				case LOGO:
					// The size string is carried in the link's length field, not in a dimension
					// field.
					if (IMAGE_SIZE_72x48.equals(link.getLength())) {
						return link.getHref();
					}
					break;
				case THUMBNAIL:
					if (IMAGE_SIZE_180x120.equals(link.getLength())) {
						return link.getHref();
					}
					break;
				case NORMAL:
					if (IMAGE_SIZE_450x300.equals(link.getLength())) {
						return link.getHref();
					}
					break;
				case FULLSCREEN:
					if (IMAGE_SIZE_1023x682.equals(link.getLength())) {
						return link.getHref();
					}
					break;
				default:
					break;
				}
			}
    	}
		return null;
    }


    /**
     * Same mapping as for Link lists: LOGO 72x48, THUMBNAIL 180x120, NORMAL 450x300, FULLSCREEN
     * 1023x682. A null imageSize throws here too.
     */
    public static String getImageUrl(Populars populars, ImageSize imageSize) {
    	if (populars != null) {
    		switch (imageSize) {
			case LOGO:
				return populars.getThumb_72x48();
			case THUMBNAIL:
				return populars.getThumb_180x120();
			case NORMAL:
				return populars.getThumb_450x300();
			case FULLSCREEN:
				return populars.getThumb_1023x682();
			default:
				break;
    		}
    	}
		return null;
    }


    public static String getImageUrl(Favorite favorite, ImageSize imageSize) {
    	if (favorite != null) {
    		switch (imageSize) {
			case LOGO:
				return favorite.getThumb_72x48();
			case THUMBNAIL:
				return favorite.getThumb_180x120();
			case NORMAL:
				return favorite.getThumb_450x300();
			case FULLSCREEN:
				return favorite.getThumb_1023x682();
			default:
				break;
    		}
    	}
    	return null;
    }
    

    /**
     * Creates thumbnail from url images list.
     * 
     * @param programImage72x48
     * @param programImage135x90
     * @param programImage180x120
     * @param programImage300x200
     * @param programImage450x300
     * @param programImage1023x682
     * @return thumbnail holding a link for each size
     */
	public static Thumbnail createThumbnailFromLinks(String programImage72x48,
			String programImage135x90, String programImage180x120,
			String programImage300x200, String programImage450x300,
			String programImage1023x682) {
		
		// Every one of the six sizes gets a link, so getImageUrl finds an entry for each
		// ImageSize. A null url argument is stored as it is and comes back as null, so
		// displayImage then skips the view.
		Thumbnail thumbnail = new Thumbnail();
		List<Link> links = new ArrayList<Link>();
		links.add(new Link(programImage72x48, IMAGE_SIZE_72x48));
		links.add(new Link(programImage135x90, IMAGE_SIZE_135x90));
		links.add(new Link(programImage180x120, IMAGE_SIZE_180x120));
		links.add(new Link(programImage300x200, IMAGE_SIZE_300x200));
		links.add(new Link(programImage450x300, IMAGE_SIZE_450x300));
		links.add(new Link(programImage1023x682, IMAGE_SIZE_1023x682));
		thumbnail.setLink(links);
		return thumbnail;
	}
	
	
	/**
	 * Calculates image height using image ratio and view width
	 * @param parent - view contains image view or container of image view
	 * @return image view height
	 */
	public static int calculateImageHeight(View parent) {
		// Phone example: width 720 gives 720 / 1 / 1.5 = 480. Tablet example with a 10 px margin:
		// (1200 - 20) / 3 = 393 by integer division, then / 1.5 = 262. A width of 0, before
		// layout, skips the margin and returns 0.
		int width = parent.getWidth();
		int columnCount = 1;
		if (ActivityUtil.isTablet(parent.getContext()) && (width != 0)) {
			// image view margin also should be included
			columnCount = 3;
			width = parent.getWidth() - parent.getContext().getResources().
					getDimensionPixelSize(R.dimen.gridview_item_margin) * 2;
		}
		int height = (int) (width / columnCount / IMAGE_RATIO_FROM_SERVER);
		return height;
	}


    /**
     * Set height for image view
     * @param imageView
     * @param height
     */
    public static void setImageHeight(ImageView imageView, int height) {
        // The view must already have layout params, otherwise this dereferences null. Setting the
        // params again also requests a new layout, so the height takes effect.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Built when the class loads, before any static method runs. The placeholder covers an empty
     * url, loading and failure alike, and images are cached in memory and on disc.
     */
    private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .displayer(new CustomFadeInDisplayer(500))
    .showImageForEmptyUri(R.drawable.profile_foto_placeholder)
    .showImageOnLoading(R.drawable.profile_foto_placeholder)
    .showImageOnFail(R.drawable.profile_foto_placeholder)
    .build();

    /**
     * Fades in images fetched from disc or network. Images from the memory cache are set at once,
     * so rebinding a list row shows no repeated fade.
     */
    public static class CustomFadeInDisplayer extends FadeInBitmapDisplayer {

		public CustomFadeInDisplayer(int durationMillis) {
			super(durationMillis);
		}
    	
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
				super.display(bitmap, imageAware, loadedFrom);
			} else {
				imageAware.setImageBitmap(bitmap);
			}
		}
    }
}
