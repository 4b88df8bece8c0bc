/*
 * Abstract character entity placed on layer 100. It holds the character's identity fields, a
 * facing direction, and a list of part entities. Parts are replaced by category: each incoming
 * part first removes stored parts that isRelateCategory links to its category. Subclasses define
 * the integer gender and may widen that category relation. Readers get z-sorted copies of the
 * parts, and turnToMirrorDirection swaps directions 2↔4 and 3↔5 and then updates the flip from the
 * new direction.
 */
package com.fenvezo.player.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CharacterEntityData extends MetaData {

    public static final int CHARACTER_VERSION = 1;
    private static final long serialVersionUID = 3422732930119546517L;
    /**
     * Kept in insertion order and used as the lock. Sorting happens only on the copies handed out.
     */
    private final List<CharacterPartEntityData> characterParts = new ArrayList<>();
    //角色组件的版本号
    private int version = CHARACTER_VERSION;
    //客户端，角色不同设备有自己的角色组件
    private String device = "android";
    //角色id
    private String characterID;
    //角色名称
    private String name;
    //角色性别（具体由子类性别值定义）
    private String gender;
    //角色方向
    private int direction;

    protected CharacterEntityData(String type) {
        super(type);
        setLayer(100);
    }

    public abstract int getIntGender();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCharacterID() {
        return characterID;
    }

    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public List<CharacterPartEntityData> getCharacterParts() {
        synchronized (characterParts) {
            // The stored list is never reordered. Callers may change the returned copy without
            // affecting the character.
            List<CharacterPartEntityData> list = new ArrayList<>(characterParts);
            Collections.sort(list, Z_COMPARATOR);
            return list;
        }
    }

    /**
     * Drops every stored part and keeps the given ones as they are, including duplicates. A null
     * list throws NullPointerException from addAll.
     */
    public void replaceAllParts(List<CharacterPartEntityData> parts) {
        synchronized (characterParts) {
            this.characterParts.clear();
            this.characterParts.addAll(parts);
            requestChildrenLayout();
        }
    }

    public void replaceParts(List<CharacterPartEntityData> parts) {
        synchronized (characterParts) {
            // containsAll uses the parts' equals, which compares file URLs. If every incoming URL
            // is already stored, nothing changes and no layout is requested.
            if (!this.characterParts.containsAll(parts)) {
                // All related categories are cleared before anything is added. For example, stored
                // head A and body B with incoming head C leaves B and C, and two incoming parts
                // sharing a category are both kept.
                for (CharacterPartEntityData characterPart : parts) {
                    clearPartsByCategory(characterPart.getCategoryID());
                }
                this.characterParts.addAll(parts);
                requestChildrenLayout();
            }
        }
    }

    private void clearPartsByCategory(String category) {
        synchronized (characterParts) {
            // Removal goes through the iterator so the list can shrink while it is being walked
            // without a ConcurrentModificationException.
            for (Iterator<CharacterPartEntityData> ite = this.characterParts.iterator(); ite.hasNext(); ) {
                final CharacterPartEntityData t = ite.next();
                if (isRelateCategory(category, t.getCategoryID())) {
                    ite.remove();
                }
            }
        }
    }

    public String getResId(String categoryId) {
        synchronized (characterParts) {
            String resId = "";
            for (int i = 0; i < characterParts.size(); i++) {
                // Exact category match on the first matching part. A stored part with a null
                // category ID throws NullPointerException here, and no match returns "".
                if (characterParts.get(i).getCategoryID().equals(categoryId)) {
                    resId = characterParts.get(i).getResID();
                    break;
                }
            }
            return resId;
        }
    }

    /**
     * 判断相同的部件ID是否需要进行替换。
     *
     * @param partID0 第一个角色部件ID
     * @param partID1 第二个角色部件ID
     * @return 若两个id相关，则表示相同部件进行替换, 否则不进行替换
     */
    protected boolean isRelateCategory(String partID0, String partID1) {
        // The default relation is plain equality. TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(partID0, partID1);
    }

    /**
     * 转为镜像方向
     */
    public void turnToMirrorDirection() {
        // Directions other than 2 to 5, such as 1, are kept. The flip is still recomputed from the
        // resulting direction.
        int newDirection = getDirection();
        switch (getDirection()) {
            case 2:
                newDirection = 4;
                break;
            case 3:
                newDirection = 5;
                break;
            case 4:
                newDirection = 2;
                break;
            case 5:
                newDirection = 3;
                break;
        }
        setDirection(newDirection);
        setFlipped(getCharacterDirectionFlip(getDirection()));
    }

    /**
     * Returns -1 for directions 2 and 3. It returns 1 for 1, 4, 5 and any other value, because
     * default shares the case 1 branch. For example, mirroring direction 4 gives 2 and a flip of
     * -1.
     */
    public static int getCharacterDirectionFlip(int direction) {
        switch (direction) {
            default:
            case 1:
            case 5:
            case 4:
                return 1;
            case 2:
            case 3:
                return -1;
        }
    }
}
