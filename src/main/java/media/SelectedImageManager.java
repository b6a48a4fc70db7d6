package media;

import com.vivo.upnpserver.bean.ImageBean;
import com.vivo.upnpserver.events.EventBus;
import com.vivo.upnpserver.events.ImageSelectUpdateEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures the user chose to cast, in the order chosen. The picker edits a pending copy
 * (addSelected/removeSelected) that commitSelection keeps and cancelPending drops; the preview
 * marks pictures with removeImage and drops them with commitRemoval. Each commit posts an
 * {@link ImageSelectUpdateEvent}. Beans are matched by their media-store id.
 */
public final class SelectedImageManager {
    private static final SelectedImageManager INSTANCE = new SelectedImageManager();

    private final List<ImageBean> selected = new ArrayList<>();
    private final List<ImageBean> pending = new ArrayList<>();
    private final List<ImageBean> removing = new ArrayList<>();

    private SelectedImageManager() {
    }

    public static SelectedImageManager getInstance() {
        return INSTANCE;
    }

    /** Pictures chosen in the picker so far (the pending selection, equal to the kept one outside it). */
    public synchronized int getSelectedCount() {
        return pending.size();
    }

    public synchronized int getCount() {
        return selected.size();
    }

    public synchronized int getSelectedCountForDir(int dirId) {
        int count = 0;
        for (ImageBean bean : pending) {
            if (bean.getDirId() == dirId) {
                count++;
            }
        }
        return count;
    }

    /** The picture's bean held here when it is chosen (selected), else the given bean, unselected. */
    public synchronized ImageBean getManagedBean(ImageBean bean) {
        int index = indexOf(pending, bean);
        if (index >= 0) {
            return pending.get(index);
        }
        bean.setIsSelect(false);
        return bean;
    }

    public synchronized void addSelected(ImageBean bean) {
        if (indexOf(pending, bean) < 0) {
            pending.add(bean);
        }
    }

    public synchronized void removeSelected(ImageBean bean) {
        int index = indexOf(pending, bean);
        if (index >= 0) {
            pending.remove(index);
        }
    }

    public void commitSelection() {
        synchronized (this) {
            selected.clear();
            selected.addAll(pending);
            for (ImageBean bean : selected) {
                bean.setIsSelect(true);
            }
        }
        EventBus.getDefault().post(new ImageSelectUpdateEvent());
    }

    /** Drops the picker's changes: the pending selection is the kept one again. */
    public synchronized void cancelPending() {
        for (ImageBean bean : pending) {
            bean.setIsSelect(false);
        }
        pending.clear();
        pending.addAll(selected);
        for (ImageBean bean : selected) {
            bean.setIsSelect(true);
            bean.setIsSelectLastStatus(false);
        }
    }

    /** A copy of the kept pictures, for a screen to show and mark. */
    public synchronized List<ImageBean> getImageList() {
        return new ArrayList<>(selected);
    }

    public synchronized List<ImageBean> getImages() {
        return new ArrayList<>(selected);
    }

    /** The kept pictures as the list that a push walks through. */
    public synchronized List<ImageBean> getPushImageList() {
        return new ArrayList<>(selected);
    }

    public synchronized void removeImage(ImageBean bean) {
        if (indexOf(removing, bean) < 0) {
            removing.add(bean);
        }
    }

    public void commitRemoval() {
        synchronized (this) {
            for (ImageBean bean : removing) {
                int index = indexOf(selected, bean);
                if (index >= 0) {
                    selected.remove(index);
                }
                index = indexOf(pending, bean);
                if (index >= 0) {
                    pending.remove(index);
                }
                bean.setIsSelect(false);
            }
            removing.clear();
        }
        EventBus.getDefault().post(new ImageSelectUpdateEvent());
    }

    private static int indexOf(List<ImageBean> list, ImageBean bean) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == bean || list.get(i).getId() == bean.getId()) {
                return i;
            }
        }
        return -1;
    }
}
