/*
 * Cloud resource entity for one piece of a character, of type "character_part". It carries the
 * direction it is drawn for, and its equality and hash are based on the file URL alone.
 */
package com.fenvezo.player.data;

import android.text.TextUtils;

public class CharacterPartEntityData extends CloudEntityData {

    private static final long serialVersionUID = -1872342258118750726L;
    //角色部件对应方向
    private int direction;

    public CharacterPartEntityData() {
        super("character_part");
    }

    public CharacterPartEntityData(String fileUrl, int width, int height, String localPath, String name, String categoryID, String resID, String resAtomID, int direction) {
        super("character_part", fileUrl, width, height, localPath, name, categoryID, resID, resAtomID);
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public boolean equals(Object o) {
        // Parts of the same class are equal when their file URLs match, even if their directions
        // differ. This is the equality that CharacterEntityData.replaceParts relies on through
        // containsAll.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CharacterPartEntityData t = (CharacterPartEntityData) o;
        return TextUtils.equals(this.getFileUrl(), t.getFileUrl());
    }

    @Override
    public int hashCode() {
        // Uses the URL's hash so that parts with equal URLs hash alike in sets and maps.
        if (getFileUrl() != null) {
            return getFileUrl().hashCode();
        } else {
            return super.hashCode();
        }
    }
}
