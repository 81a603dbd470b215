package be.obrevik.prochainbus.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps a RecyclerView adapter and inserts a header row before the item at each section's first
 * position. The wrapped adapter keeps its own positions; its view types are shifted by one so that
 * type 0 is left for the headers.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private Context mContext;
    private int mSectionResourceId;
    private int mTextResourceId;
    private RecyclerView.Adapter mBaseAdapter;
    /**
     * Sections keyed by their position in this adapter, which is their first position in the
     * wrapped adapter plus the number of headers before them.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    /**
     * @param context           context used to inflate the header layout
     * @param sectionResourceId layout of a header row
     * @param textResourceId    id of the header's TextView in that layout
     * @param baseAdapter       adapter of the rows between the headers
     */
    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
    }

    /**
     * Replaces the headers. The sections must come in ascending order of first position. The caller
     * notifies the change.
     */
    public void setSections(Section[] sections) {
        mSections.clear();
        for (int i = 0; i < sections.length; i++) {
            sections[i].mSectionedPosition = sections[i].mFirstPosition + i;
            mSections.append(sections[i].mSectionedPosition, sections[i]);
        }
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /**
     * Position in the wrapped adapter of the row at the given position of this adapter.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).mSectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            Section section = mSections.get(position);
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            sectionHolder.title.setText(section.mTitle);
            sectionHolder.title.setTextColor(section.mTextColor);
            sectionHolder.itemView.setBackgroundColor(section.mBackgroundColor);
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemCount() {
        return mBaseAdapter.getItemCount() + mSections.size();
    }

    /**
     * Header inserted before the row at firstPosition of the wrapped adapter.
     */
    public static class Section {
        int mFirstPosition;
        int mSectionedPosition;
        CharSequence mTitle;
        int mTextColor;
        int mBackgroundColor;

        public Section(int firstPosition, CharSequence title, int textColor, int backgroundColor) {
            mFirstPosition = firstPosition;
            mTitle = title;
            mTextColor = textColor;
            mBackgroundColor = backgroundColor;
        }
    }

    /**
     * Holder of a header row.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }
}
