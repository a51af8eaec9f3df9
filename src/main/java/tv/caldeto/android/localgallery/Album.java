/*
 * Groups media items under a name and a path, holding them in a mutable linked list of MediaBean
 * entries. Identity rests on the path alone: equals and hashCode compare only path. contains
 * matches items by their path. getThumbPath derives the album thumbnail from the first item.
 */
package tv.caldeto.android.localgallery;

import android.text.TextUtils;

import java.util.LinkedList;

import tv.caldeto.android.publishing.MediaBean;

public class Album {
  public static final String ALBUM_ALL_PATH = "album_all_path";
  private String name;
  private String path;
  private LinkedList<MediaBean> mediaBeans;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /**
   * Returns the live list, so callers' changes affect the album.
   */
  public LinkedList<MediaBean> getMediaBeans() {
    return mediaBeans;
  }

  public Album(String name, String path) {
    this.name = name;
    this.path = path;
    mediaBeans = new LinkedList<MediaBean>();
  }

  public void addMediaBean(MediaBean media) {

    mediaBeans.add(media);
  }

  /**
   * Passing null makes addMediaBean, contains and getThumbPath throw.
   */
  public void setMediaBeans(LinkedList<MediaBean> beans) {
    mediaBeans = beans;
  }

  /**
   * List.remove matches with MediaBean.equals, while contains compares paths.
   */
  public void removeMediaBean(MediaBean media) {

    mediaBeans.remove(media);

  }

  /**
   * A null argument gives false. A stored item with a null path throws.
   */
  public boolean contains(MediaBean media) {
    if (media != null) {
      for (int i = 0; i < mediaBeans.size(); i++) {

        if (mediaBeans.get(i).getPath().equals(media.getPath()))
          return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Album) {
      Album other = (Album) obj;
      // An album whose path is null equals no album, itself included.
      if (other.getPath() != null) {
        equal = other.getPath().equals(getPath());
      }
    }
    return equal;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, since albums that are equal share a path.
    return path != null ? path.hashCode() : 0;
  }


  /**
   * Uses the first item's thumbnail path, or its full path when that is empty. An empty album
   * gives null.
   */
  public String getThumbPath() {
    String result;
    if (mediaBeans.size() > 0) {
      MediaBean bean = mediaBeans.get(0);
      result = TextUtils.isEmpty(bean.getThumbPath()) ? bean.getPath() : bean.getThumbPath();
    } else {
      result = null;
    }

    return result;
  }
}
