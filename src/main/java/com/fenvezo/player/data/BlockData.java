/*
 * Block file entity that owns its child MetaData, grouped into per-layer lists keyed by layer
 * number. addMetaData files each entity under its own layer and marks the lists unsorted. Readers
 * call checkSort, which sorts each layer and rewrites z indexes before results are built. Results
 * are flattened copies in ascending layer order, because SparseArrayCompat keeps its keys sorted.
 * Every access locks on the entities map, and nested calls re-enter the same monitor.
 */
package com.fenvezo.player.data;

import androidx.collection.SparseArrayCompat;

import cn.almenex.common.utils.ServerHolder;

import com.fenvezo.player.util.ServerDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockData extends FileEntityData {

    private static final long serialVersionUID = -3195099847426743371L;
    /**
     * Map from layer number to the entities on that layer. It is also the lock object for every
     * method here.
     */
    private final SparseArrayCompat<List<MetaData>> entities = new SparseArrayCompat<>();
    //block 顺序
    private int order;
    //block 的唯一ID
    private String blockID;
    /**
     * Set by each successful add and cleared by checkSort, so sorting runs only after the lists
     * have changed.
     */
    private boolean isNeedSort = false;

    protected BlockData(String type) {
        super(type);
    }

    public BlockData() {
        this("block");
    }

    @Override
    public final String getPrefixUrl() {
        return ServerHolder.INSTANCE.getApiHost();
    }

    @Override
    public final File getLocalFileDir() {
        return ServerDirs.blockDir;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBlockID() {
        return blockID;
    }

    public void setBlockID(String blockID) {
        this.blockID = blockID;
    }

    /**
     * Writes y onto the origin object instead of calling the superclass setter. Nothing is written
     * when the value already equals getY().
     */
    @Override
    public void setY(float y) {
        if (y != getY()) {
            getOrigin().setY(y);
        }
    }

    /**
     * Looks only at layer 0 and returns the string form of the first ColorEntityData found there.
     * Otherwise it returns the fixed "#00000000" string.
     */
    public String getBackgroundColor() {
        synchronized (entities) {
            final List<MetaData> bgList = this.entities.get(0, null);
            if (bgList != null && bgList.size() > 0) {
                for (MetaData md : bgList) {
                    if (md instanceof ColorEntityData) {
                        return md.toString();
                    }
                }
            }
            return "#00000000";
        }
    }

    public int getLayerEntitySize(int layer) {
        synchronized (entities) {
            final List<MetaData> list = this.entities.get(layer, null);
            // A layer that was never created and a layer that has been emptied both report 0.
            return list != null ? list.size() : 0;
        }
    }

    public List<MetaData> getAllEntities() {
        synchronized (entities) {
            // Sorting first means each layer appears in z order. The returned list is new, but its
            // elements are the stored entities.
            checkSort();
            List<MetaData> list = new ArrayList<>();
            for (int i = 0; i < this.entities.size(); i++) {
                List<MetaData> l = this.entities.valueAt(i);
                list.addAll(l);
            }
            return list;
        }
    }

    /**
     * 根据类型，返回对应的子类数据
     *
     * @param type 类型
     * @return 子类数据列表
     */
    public List<MetaData> findEntitiesByType(String type) {
        synchronized (entities) {
            checkSort();
            List<MetaData> list = new ArrayList<>();
            for (int i = 0; i < this.entities.size(); i++) {
                //遍历每层找出指定type
                List<MetaData> datas = this.entities.valueAt(i);
                for (int j = 0; j < datas.size(); j++) {
                    MetaData data = datas.get(j);
                    // A null type throws NullPointerException here. An entity whose own type is
                    // null is simply not matched.
                    if (type.equals(data.getType())) {
                        list.add(data);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Each removed entity is disposed before the list is cleared. The empty list stays in the map,
     * and invalidate runs only if something was removed.
     */
    public void removeMetaDataByLayer(int layer) {
        synchronized (entities) {
            checkSort();
            List<MetaData> allList = this.entities.get(layer, null);
            if (allList != null && allList.size() > 0) {
                for (MetaData data : allList) {
                    data.dispose();
                }
                allList.clear();
                invalidate();
            }
        }
    }

    public boolean hasMetaData(MetaData metaData) {
        synchronized (entities) {
            if (metaData == null) {
                return false;
            }
            // Searches only the list for the entity's current layer, using equals. An entity whose
            // layer changed after it was added is not found.
            final List<MetaData> list = this.entities.get(metaData.getLayer(), null);
            return list != null && list.contains(metaData);
        }
    }

    /**
     * metaData must not be null. Exclusive layers are cleared before the list is fetched, and a
     * duplicate returns false without changing anything.
     */
    public boolean addMetaData(MetaData metaData) {
        synchronized (entities) {
            if (!hasMetaData(metaData)) {
                removeExclusionMetaData(metaData);
                List<MetaData> list = this.entities.get(metaData.getLayer(), null);
                if (list == null) {
                    list = new ArrayList<>();
                    this.entities.put(metaData.getLayer(), list);
                }
                list.add(metaData);
                isNeedSort = true;
                requestChildrenLayout();
                return true;
            }
            return false;
        }
    }

    /**
     * After sorting with MetaData.Z_COMPARATOR, each entity's z is reset to its index, so a layer
     * of three entities ends up with z values 0, 1 and 2.
     */
    private void checkSort() {
        synchronized (entities) {
            if (isNeedSort) {
                for (int i = 0; i < this.entities.size(); i++) {
                    List<MetaData> list = this.entities.valueAt(i);
                    if (list != null && list.size() > 0) {
                        Collections.sort(list, MetaData.Z_COMPARATOR);
                        for (int j = 0; j < list.size(); j++) {
                            MetaData md = list.get(j);
                            md.setZ(j);
                        }

                    }
                }
                isNeedSort = false;
            }
        }
    }

    /**
     * Layers 0 and 200 hold at most one entity when added through addMetaData, because their
     * current contents are disposed and cleared first. Other layers accumulate entities.
     */
    private void removeExclusionMetaData(MetaData metaData) {
        if (metaData.getLayer() == 0) {
            removeMetaDataByLayer(0);
        } else if (metaData.getLayer() == 200) {
            removeMetaDataByLayer(200);
        }
    }
}
