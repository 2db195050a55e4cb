/*
 * Models one theme together with its counters, tags and publisher, and moves it through Intent
 * extras as a Parcelable. writeToParcel and the Parcel constructor must list the same eleven
 * fields in the same order, and the nested PublisherBean and TagBean follow the same pattern.
 * VideoCropActivity also builds beans for local drafts, using the no-arg constructor and the
 * setters.
 */
package com.cyrilio.jingcallshow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** One theme (call-show video) as the server lists it; Parcelable for the preview pager's extras. */
public class VideoDataBean implements Parcelable {

    /**
     * For a local draft this is -1, and so is the publisher id.
     */
    private int theme_id;
    private String title;
    /**
     * For a local draft this holds the file path, which DownloadUtils.getVideoPathByUrl hashes
     * into a cache file name.
     */
    private String video;
    /**
     * Drafts never set jpeg or gif, so both stay null for a local video.
     */
    private String jpeg;
    private String gif;
    private int like_count;
    private int download_count;
    private int transmit_count;
    private String share_id;
    private List<TagBean> tags;
    private PublisherBean publisher;

    /**
     * Drafts build beans through this constructor and the setters, and leave every unset field at
     * null or 0.
     */
    public VideoDataBean() {
    }

    /**
     * Reads the fields in writeToParcel's order: theme_id, title, video, jpeg, gif, the three
     * counters, share_id, tags, publisher. A mismatch would shift every later field.
     */
    protected VideoDataBean(Parcel in) {
        theme_id = in.readInt();
        title = in.readString();
        video = in.readString();
        jpeg = in.readString();
        gif = in.readString();
        like_count = in.readInt();
        download_count = in.readInt();
        transmit_count = in.readInt();
        share_id = in.readString();
        // A null list written by writeTypedList comes back as null. A draft's empty list comes
        // back as an empty list.
        tags = in.createTypedArrayList(TagBean.CREATOR);
        // The class loader lets Android find PublisherBean's CREATOR from the class name that
        // writeParcelable stored. A null publisher reads back as null.
        publisher = in.readParcelable(PublisherBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(theme_id);
        dest.writeString(title);
        dest.writeString(video);
        dest.writeString(jpeg);
        dest.writeString(gif);
        dest.writeInt(like_count);
        dest.writeInt(download_count);
        dest.writeInt(transmit_count);
        dest.writeString(share_id);
        // Writes each TagBean through its own writeToParcel and stores no class names, so the read
        // side has to be given TagBean.CREATOR.
        dest.writeTypedList(tags);
        dest.writeParcelable(publisher, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this field by its name, CREATOR, when it rebuilds a bean from a Parcel.
     */
    public static final Creator<VideoDataBean> CREATOR = new Creator<VideoDataBean>() {
        @Override
        public VideoDataBean createFromParcel(Parcel in) {
            return new VideoDataBean(in);
        }

        @Override
        public VideoDataBean[] newArray(int size) {
            return new VideoDataBean[size];
        }
    };

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getJpeg() {
        return jpeg;
    }

    public void setJpeg(String jpeg) {
        this.jpeg = jpeg;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public int getTransmit_count() {
        return transmit_count;
    }

    public void setTransmit_count(int transmit_count) {
        this.transmit_count = transmit_count;
    }

    public String getShare_id() {
        return share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public List<TagBean> getTags() {
        return tags;
    }

    public void setTags(List<TagBean> tags) {
        this.tags = tags;
    }

    public PublisherBean getPublisher() {
        return publisher;
    }

    public void setPublisher(PublisherBean publisher) {
        this.publisher = publisher;
    }

    /** The theme's author. */
    public static class PublisherBean implements Parcelable {

        private int id;
        private String name;
        private String avatar;

        public PublisherBean() {
        }

        /**
         * Reads id, name and avatar in the order that writeToParcel writes them.
         */
        protected PublisherBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            avatar = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PublisherBean> CREATOR = new Creator<PublisherBean>() {
            @Override
            public PublisherBean createFromParcel(Parcel in) {
                return new PublisherBean(in);
            }

            @Override
            public PublisherBean[] newArray(int size) {
                return new PublisherBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * There is no setter for avatar, so a publisher built in code, such as a draft's, keeps a
         * null avatar.
         */
        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * The only constructor of TagBean reads a Parcel, so no tag can be built from plain values.
     * Drafts pass an empty tag list for this reason.
     */
    public static class TagBean implements Parcelable {

        private String name;

        protected TagBean(Parcel in) {
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
            @Override
            public TagBean createFromParcel(Parcel in) {
                return new TagBean(in);
            }

            @Override
            public TagBean[] newArray(int size) {
                return new TagBean[size];
            }
        };

        public String getName() {
            return name;
        }
    }
}
