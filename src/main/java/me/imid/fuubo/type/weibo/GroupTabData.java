package me.imid.fuubo.type.weibo;

/**
 * One entry of a content fragment's group list in the drawer: a Group, an Author or a comment
 * category, with an optional title.
 */
public class GroupTabData<T> {

    private final T mData;
    private final String mTitle;

    public GroupTabData(T data) {
        this(data, null);
    }

    public GroupTabData(T data, String title) {
        mData = data;
        mTitle = title;
    }

    public T getData() {
        return mData;
    }
}
