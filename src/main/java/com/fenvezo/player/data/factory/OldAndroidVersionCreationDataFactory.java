/*
 * Turns one JSON element of the older Android work format into a typed MetaData object, recursing
 * for the entities nested inside blocks, groups, characters and storyboards. deserializeMetaData
 * reads the "type" key, creates the matching data class and hands it to a parse helper. The
 * helpers build on one another: parseMetaJson reads geometry, origin and animation;
 * parseFileEntityJson adds the file path; parseCloudEntityJson adds category and resource ids with
 * fallback keys; the dialogue, character part and storyboard parsers extend that chain. Block and
 * storyboard parsing call deserializeMetaData again for their children, and each non-null result
 * has its changed time invalidated before it is returned.
 */
package com.fenvezo.player.data.factory;

import android.text.TextUtils;

import com.fenvezo.player.util.DigestUtil;
import com.fenvezo.player.util.JsonGetters;
import com.fenvezo.player.util.UniqueIds;
import com.fenvezo.player.data.BgEntityData;
import com.fenvezo.player.data.BlockData;
import com.fenvezo.player.data.CharacterEntityData;
import com.fenvezo.player.data.CharacterPartEntityData;
import com.fenvezo.player.data.CloudEntityData;
import com.fenvezo.player.data.ColorEntityData;
import com.fenvezo.player.data.ConversionModelManager;
import com.fenvezo.player.data.DialogueEntityData;
import com.fenvezo.player.data.FileEntityData;
import com.fenvezo.player.data.MetaData;
import com.fenvezo.player.data.QCharacterData;
import com.fenvezo.player.data.SpCharacterData;
import com.fenvezo.player.data.StoryboardBlockData;
import com.fenvezo.player.data.StoryboardEntityData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 适配旧的Android版本的作品解析工厂。
 */
public class OldAndroidVersionCreationDataFactory implements ICreationDataFactory {

    /**
     * Returns null when the element is not a JSON object, has an empty or missing type, or has a
     * type not listed below. The cast to T is unchecked, so a caller asking for the wrong subtype
     * only fails with ClassCastException where the result is used.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends MetaData> T deserializeMetaData(JsonElement jsonElement) {
        MetaData metaData = null;
        // 根据json中每个数据项的type解析成不同类型的数据
        if (jsonElement instanceof JsonObject) {
            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            String type = JsonGetters.getString(jsonObject, "type", "");

            if (!TextUtils.isEmpty(type)) {
                switch (type) {
                    case "block": {
                        BlockData blockData = new BlockData();
                        metaData = blockData;
                        parseBlockJson(jsonObject, blockData);
                        break;
                    }
                    case "character": {
                        CharacterEntityData characterEntityData;
                        // "spdiy" chooses SpCharacterData over the default QCharacterData. Both go
                        // through parseCharacterEntityJson, which tests for QCharacterData to
                        // decide how part ids are read.
                        if (JsonGetters.getBoolean(jsonObject, "spdiy", false)) {
                            characterEntityData = new SpCharacterData();
                            metaData = characterEntityData;
                        } else {
                            characterEntityData = new QCharacterData();
                            metaData = characterEntityData;
                        }
                        parseCharacterEntityJson(jsonObject, characterEntityData);
                        break;
                    }
                    case "storyboard": {

                        StoryboardEntityData storyboardEntityData = new StoryboardEntityData();
                        metaData = storyboardEntityData;
                        parseStoryboardEntityJson(jsonObject, storyboardEntityData);
                        break;
                    }
                    // A storyboard block shares parseBlockJson with a plain block, so it gets the
                    // same fixed width, id and child handling.
                    case "block_storyboard": {
                        StoryboardBlockData blockData = new StoryboardBlockData();
                        metaData = blockData;
                        parseBlockJson(jsonObject, blockData);
                        break;
                    }
                    case "bg": {
                        // A "bg" with a file path is an image: a camera background keeps only meta
                        // fields and the path, while any other image becomes an "entity" on layer
                        // 0. A "bg" without a path is a solid color whose channels each default to
                        // 1.
                        if (jsonObject.has("fullpath")) {

                            if (JsonGetters.getBoolean(jsonObject, "is_camera", false)) {
                                // 背景视觉机位（影像资料）的相机属性
                                BgEntityData fileEntityData = new BgEntityData();
                                parseFileEntityJson(jsonObject, fileEntityData);
                                metaData = fileEntityData;
                            } else {
                                CloudEntityData cloudEntityData = new CloudEntityData("entity");
                                metaData = cloudEntityData;
                                parseCloudEntityJson(jsonObject, cloudEntityData);
                                // Layer 0 puts image backgrounds below foreground items (100) and
                                // filters (200) set in the branch below.
                                cloudEntityData.setLayer(0);
                            }

                        } else {
                            ColorEntityData colorEntityData = new ColorEntityData();
                            metaData = colorEntityData;
                            // 设置bg背景颜色
                            colorEntityData.setR(JsonGetters.getFloat(jsonObject, "colormatrix_r", 1f));
                            colorEntityData.setG(JsonGetters.getFloat(jsonObject, "colormatrix_g", 1f));
                            colorEntityData.setB(JsonGetters.getFloat(jsonObject, "colormatrix_b", 1f));
                        }


                        break;
                    }
                    case "dialog": {

                        DialogueEntityData dialogueEntityData = new DialogueEntityData();
                        metaData = dialogueEntityData;
                        parseDialogueEntityJson(jsonObject, dialogueEntityData);

                        break;
                    }
                    case "fg":
                    case "fg_item":
                    case "fg_filter":
                    case "entity": {

                        // "fg" is stored under the name "fg_item", so both keys produce identical
                        // data. The other three types keep their own names.
                        final String actualType = "fg".equals(type) ? "fg_item" : type;
                        CloudEntityData cloudEntityData = new CloudEntityData(actualType);
                        parseCloudEntityJson(jsonObject, cloudEntityData);
                        if ("fg_filter".equals(type)) {
                            cloudEntityData.setLayer(200);
                        } else {
                            cloudEntityData.setLayer(100);
                        }
                        metaData = cloudEntityData;

                        break;
                    }
                    // Also reached from parseCharacterEntityJson for each nested part object.
                    case "character_part": {

                        CharacterPartEntityData partEntityData = new CharacterPartEntityData();
                        metaData = partEntityData;
                        parseCharacterPartEntityJson(jsonObject, partEntityData);

                        break;
                    }
                    default:
                        break;
                }
            }
        }

        if (metaData != null) {
            metaData.invalidateChangedTime();
        }

        return (T) metaData;
    }

    /**
     * Fills a block and its entities. The width is always 640 and the height comes from
     * "block_height". The entities are added in this order: the "entities" array, then the effect,
     * then the background.
     */
    private void parseBlockJson(JsonObject jsonObject, BlockData blockData) {
        blockData.setOrder(JsonGetters.getInt(jsonObject, "order", 0));
        blockData.setFileUrl(JsonGetters.getString(jsonObject, "block_filename", ""));
        blockData.setWidth(640f);
        blockData.setHeight(JsonGetters.getFloat(jsonObject, "block_height", 0f));
        if (!TextUtils.isEmpty(blockData.getFileUrl())) {
            // Hashing the filename gives two blocks with the same filename the same id. Without a
            // filename, each block gets a freshly generated id.
            blockData.setBlockID(DigestUtil.digestHex(blockData.getFileUrl().getBytes()));
        } else {
            blockData.setBlockID(UniqueIds.generateId());
        }
        JsonArray children = JsonGetters.getElement(jsonObject, "entities");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                JsonElement childElement = children.get(i);
                // A "group" child is flattened: the group itself is never added, only its
                // children, moved into block coordinates. Any other child is deserialized and
                // added as it is.
                if (childElement instanceof JsonObject
                        && "group".equalsIgnoreCase(JsonGetters.getString(childElement.getAsJsonObject(), "type", ""))) {
                    JsonObject origin = JsonGetters.getObject(childElement.getAsJsonObject(), "origin");
                    int z = 0;
                    float ox = 0f;
                    float oy = 0f;
                    if (origin != null) {
                        ox = JsonGetters.getFloat(origin, "x", 0f);
                        oy = JsonGetters.getFloat(origin, "y", 0f);
                        z = JsonGetters.getInt(origin, "z", 0);
                    }

                    JsonObject properties = JsonGetters.getObject(childElement.getAsJsonObject(), "properties");
                    // Each value stays 0 when "properties" is absent, so the children then get no
                    // offset from the group size and no added rotation.
                    float pWidth = 0f, pHeight = 0f, pScale = 0f, pRotation = 0f, pFlipped = 0f;
                    if (properties != null) {
                        pWidth = JsonGetters.getFloat(properties, "width", 0f);
                        pHeight = JsonGetters.getFloat(properties, "height", 0f);
                        pScale = JsonGetters.getFloat(properties, "scale", 0f);
                        pRotation = JsonGetters.getFloat(properties, "rotation", 0f);
                        pFlipped = JsonGetters.getFloat(properties, "flipped", 0f);
                    }

                    JsonArray cChild = JsonGetters.getElement(childElement.getAsJsonObject(), "children");
                    if (cChild != null) {
                        for (JsonElement element : cChild) {
                            MetaData metaData = deserializeMetaData(element);
                            if (metaData != null) {
                                // The group origin plus half the group size is added to the
                                // child's own position. Example: origin x=10, width 100, child x=5
                                // gives 10+50+5=65; origin y=20, height 40, child y=3 gives
                                // 20+20+3=43.
                                metaData.setX(ox + pWidth / 2f + metaData.getX());
                                metaData.setY(pHeight / 2f + oy + metaData.getY());
                                metaData.setZ(metaData.getZ() + z);
                                // Flip becomes 1 when the child's flip value equals the group's,
                                // otherwise -1. For example, a child of 1 inside a group of 1
                                // stays 1, and a child of 1 inside a group of -1 becomes -1.
                                metaData.setFlipped(metaData.getFlipped() == pFlipped ? 1 : -1);
                                metaData.setRotation(metaData.getRotation() + pRotation);

                                // The child's horizontal scale is multiplied by the group scale
                                // and written back through setScale.
                                metaData.setScale(metaData.getScaleX() * (pScale));

                                blockData.addMetaData(metaData);
                            }

                        }
                    }

                } else {
                    MetaData entityMeta = deserializeMetaData(childElement);
                    if (entityMeta != null) {
                        blockData.addMetaData(entityMeta);
                    }
                }
            }
        }

        JsonObject effect = JsonGetters.getObject(jsonObject, "effect");
        if (effect != null) {
            MetaData metaData = deserializeMetaData(effect);
            if (metaData != null) {
                // The effect's z is whatever getLayerEntitySize(100) reports once all entities
                // above have been added. It is then stretched over the whole block.
                metaData.setZ(blockData.getLayerEntitySize(100));
                toFillParent(blockData, metaData);
                blockData.addMetaData(metaData);
            }
        }
        JsonObject bg = JsonGetters.getObject(jsonObject, "bg");
        if (bg != null) {
            MetaData metaData = deserializeMetaData(bg);
            if (metaData != null) {
                // A color background is applied to the block through toBgColor and keeps its own
                // geometry. An image background is stretched to the block size instead. Both kinds
                // are still added as entities.
                if (metaData instanceof ColorEntityData) {
                    ((ColorEntityData) metaData).toBgColor(blockData);
                } else {
                    toFillParent(blockData, metaData);
                }
                blockData.addMetaData(metaData);
            }
        }
    }

    /**
     * Fields whose container object ("properties", "origin", "animation") is missing are left
     * untouched. The "data" field is always set, to "" when absent.
     */
    private void parseMetaJson(JsonObject json, MetaData metaData) {
        JsonObject properties = JsonGetters.getObject(json, "properties");
        if (properties != null) {
            metaData.setWidth(JsonGetters.getFloat(properties, "width", 0f));
            metaData.setHeight(JsonGetters.getFloat(properties, "height", 0f));

            metaData.setFlipped(JsonGetters.getInt(properties, "flipped", 0));
            metaData.setScale(JsonGetters.getFloat(properties, "scale", 0f));
            metaData.setRotation(JsonGetters.getFloat(properties, "rotation", 0f));
        }

        JsonObject origin = JsonGetters.getObject(json, "origin");
        if (origin != null) {

            metaData.setX(JsonGetters.getFloat(origin, "x", 0f));
            metaData.setY(JsonGetters.getFloat(origin, "y", 0f));
            metaData.setZ(JsonGetters.getInt(origin, "z", 0));

        }
        metaData.setData(JsonGetters.getString(json, "data", ""));

        JsonObject animation = JsonGetters.getObject(json, "animation");
        if (animation != null) {
            metaData.setIsAnimated(JsonGetters.getInt(animation, "is_animated", 0));
            metaData.setFrames(JsonGetters.getInt(animation, "frames", 0));
            metaData.setFps(JsonGetters.getInt(animation, "fps", 0));
        }

    }

    /**
     * Cloud fields are read first, so the bounds adjustment below starts from the origin already
     * stored by parseMetaJson.
     */
    private void parseDialogueEntityJson(JsonObject json, DialogueEntityData data) {
        parseCloudEntityJson(json, data);
        data.setName(JsonGetters.getString(json, "name", ""));
        data.setText(JsonGetters.getString(json, "text", "请输入文字"));
        JsonObject properties = JsonGetters.getObject(json, "properties");
        if (properties != null) {
            data.setFontFamily(JsonGetters.getString(properties, "fontfamily", "default"));
            data.setFontColor(JsonGetters.getString(properties, "color", "#000000"));
            data.setFontUrl(JsonGetters.getString(properties, "font_url", ""));
            data.setLimit(JsonGetters.getInt(properties, "limit", 0));
            // A custom family is kept only together with a font URL. With no URL the family falls
            // back to "default" whatever the JSON says.
            if (TextUtils.isEmpty(data.getFontUrl())) {
                data.setFontFamily("default");
            }
            // Named sizes map to points: "small" 10, "medium" 12, "large" 20. An unknown or
            // missing name also gives 10.
            switch (JsonGetters.getString(properties, "fontsize", "")) {
                case "small":
                    data.setFontSize(10);
                    break;
                case "medium":
                    data.setFontSize(12);
                    break;
                case "large":
                    data.setFontSize(20);
                    break;
                default:
                    data.setFontSize(10);
                    break;
            }

            //只有自适应字幕才有宽高
            if (data.isAdjustableDialogue()) {
                JsonObject jsonBounds = JsonGetters.getObject(properties, "bounds");
                if (jsonBounds != null) {
                    data.setWidth(JsonGetters.getFloat(jsonBounds, "width", 0));
                    data.setHeight(JsonGetters.getFloat(jsonBounds, "height", 0));
                    // The stored origin is the center of the bounds, and this turns it into the
                    // top-left corner. Example: x=100 and width 40 give x=80.
                    data.setX(data.getX() - data.getWidth() / 2);
                    data.setY(data.getY() - data.getHeight() / 2);
                }
            }
        }
    }

    private void parseFileEntityJson(JsonObject json, FileEntityData fileEntityData) {
        parseMetaJson(json, fileEntityData);
        fileEntityData.setFileUrl(JsonGetters.getString(json, "fullpath", ""));
    }

    /**
     * Reads the file fields, then resolves the ids through fallback keys, where isUnsetID counts
     * empty, "0" and "-1" as missing.
     */
    private void parseCloudEntityJson(JsonObject json, CloudEntityData entityData) {
        parseFileEntityJson(json, entityData);
        entityData.setCategoryID(JsonGetters.getString(json, "cloud_category_id", ""));

        String categoryID = JsonGetters.getString(json, "category_id", "");
        // "category_id" replaces the cloud category only when the cloud value is unset and the
        // local value is non-empty.
        if (isUnsetID(entityData.getCategoryID()) && !TextUtils.isEmpty(categoryID)) {
            entityData.setCategoryID(categoryID);
        }
        entityData.setResID(JsonGetters.getString(json, "cloud_res_id", ""));

        // The resource id tries "cloud_res_id", then "res_id", then "db_id", moving on only while
        // the current value is unset. Example: "0", "" and "57" resolve to "57".
        if (isUnsetID(entityData.getResID())) {
            entityData.setResID(JsonGetters.getString(json, "res_id", ""));
        }

        if (isUnsetID(entityData.getResID())) {
            entityData.setResID(JsonGetters.getString(json, "db_id", ""));
        }

        entityData.setResAtomID(JsonGetters.getString(json, "cloud_resatom_id", ""));
        entityData.setName(JsonGetters.getString(json, "name", ""));

    }

    /**
     * Builds a character from its meta fields, its parts and the parts listed under "original".
     * Each part is found by scanning the object's own members rather than a fixed key.
     */
    private void parseCharacterEntityJson(JsonObject json, CharacterEntityData data) {
        parseMetaJson(json, data);
        data.setCharacterID(JsonGetters.getString(json, "character_id", ""));
        data.setName(JsonGetters.getString(json, "name", ""));
        data.setGender(JsonGetters.getString(json, "gender", ""));

        // The direction comes from the explicit value if it is non-zero, else from
        // ConversionModelManager for the "code" value. If both give 0 it becomes 1.
        int direction = JsonGetters.getInt(json, "direction", 0);
        if (direction == 0) {
            direction = ConversionModelManager.getDirection(JsonGetters.getString(json, "code", ""));
        }

        if (direction == 0) {
            direction = 1;
        }
        data.setDirection(direction);

        boolean isQChar = data instanceof QCharacterData;
        // A missing "iscloud" counts as cloud data. The value decides which id keys the Q
        // character parts read, and it is stored on the character at the end.
        boolean isCloud = JsonGetters.getBoolean(json, "iscloud", true);

        ArrayList<CharacterPartEntityData> parts = new ArrayList<>();
        // The member names are ignored; only object members whose "type" is "character_part"
        // become parts.
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement elementInJson = entry.getValue();

            //过滤非JsonObject的元素
            if (!(elementInJson instanceof JsonObject)) {
                continue;
            }

            JsonObject objectInJson = elementInJson.getAsJsonObject();

            JsonElement typeElement = objectInJson.get("type");
            if (typeElement == null || !typeElement.getAsString().equals("character_part")) {
                continue;
            }

            // The type check above makes deserializeMetaData take its character_part branch, so
            // the cast matches the object it builds.
            CharacterPartEntityData characterPart = (CharacterPartEntityData) deserializeMetaData(objectInJson);
            if (characterPart == null) {
                continue;
            }

            //q人物数据需特殊处理
            if (isQChar) {
                if (isCloud) {
                    //q动画的云端数据
                    characterPart.setCategoryID(JsonGetters.getString(objectInJson, "cloud_category_id", ""));
                    characterPart.setResID(JsonGetters.getString(objectInJson, "cloud_res_id", ""));
                    characterPart.setResAtomID(JsonGetters.getString(objectInJson, "cloud_resatom_id", ""));
                } else {
                    //q动画的本地数据
                    characterPart.setCategoryID(JsonGetters.getString(objectInJson, "category_id", ""));
                    characterPart.setResID(JsonGetters.getString(objectInJson, "res_id", ""));
                }
            }
            parts.add(characterPart);
        }

        ArrayList<CharacterPartEntityData> originalParts = new ArrayList<>();
        // The same scan and the same Q id handling are applied to the members of the "original"
        // object.
        if (json.get("original") != null) {
            for (Map.Entry<String, JsonElement> entry : json.get("original").getAsJsonObject().entrySet()) {
                JsonElement elementInJson = entry.getValue();

                //过滤非JsonObject的元素
                if (!(elementInJson instanceof JsonObject)) {
                    continue;
                }

                JsonObject objectInJson = elementInJson.getAsJsonObject();

                JsonElement typeElement = objectInJson.get("type");
                if (typeElement == null || !typeElement.getAsString().equals("character_part")) {
                    continue;
                }

                CharacterPartEntityData characterPart = (CharacterPartEntityData) deserializeMetaData(objectInJson);
                if (characterPart == null) {
                    continue;
                }

                //q人物数据需特殊处理
                if (isQChar) {
                    if (isCloud) {
                        //q动画的云端数据
                        characterPart.setCategoryID(JsonGetters.getString(objectInJson, "cloud_category_id", ""));
                        characterPart.setResID(JsonGetters.getString(objectInJson, "cloud_res_id", ""));
                        characterPart.setResAtomID(JsonGetters.getString(objectInJson, "cloud_resatom_id", ""));
                    } else {
                        //q动画的本地数据
                        characterPart.setCategoryID(JsonGetters.getString(objectInJson, "category_id", ""));
                        characterPart.setResID(JsonGetters.getString(objectInJson, "res_id", ""));
                    }
                }
                originalParts.add(characterPart);
            }
        }
        //补充当前部件中缺少的原始部件，并清空其文件地址
        for (CharacterPartEntityData originalCharacterPartEntityData : originalParts) {
            boolean isContains = false;
            Iterator<CharacterPartEntityData> iterator = parts.iterator();
            while (iterator.hasNext()) {
                CharacterPartEntityData characterPartEntityData = iterator.next();
                if (TextUtils.equals(originalCharacterPartEntityData.getResID(), characterPartEntityData.getResID())) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                originalCharacterPartEntityData.setFileUrl("");
                parts.add(originalCharacterPartEntityData);
            }
        }
        // Parts from the loops above come first, followed by the originals appended by the merge,
        // in that order.
        data.replaceAllParts(parts);

        if (isQChar) {
            ((QCharacterData) data).setCloud(isCloud);
        }
    }

    /**
     * Reads the part as a cloud entity. "part_z" overrides the origin z unless it is absent or -1,
     * and rotation is always reset to 0.
     */
    private void parseCharacterPartEntityJson(JsonObject json, CharacterPartEntityData data) {
        parseCloudEntityJson(json, data);
        int z = JsonGetters.getInt(json, "part_z", -1);
        if (z != -1) {
            data.setZ(z);
        }

        data.setRotation(0);
    }

    /**
     * Reads the storyboard as a cloud entity, then its direction and mask strings.
     */
    private void parseStoryboardEntityJson(JsonObject json, StoryboardEntityData data) {
        parseCloudEntityJson(json, data);
        data.setDirectionID(JsonGetters.getString(json, "direction_id", ""));
        data.setMaskImage(JsonGetters.getString(json, "mask_image", ""));
        data.setMaskClip(JsonGetters.getString(json, "mask_clip", ""));

        JsonObject block = JsonGetters.getObject(json, "block");
        if (block != null) {
            // The nested block goes back through deserializeMetaData, so the cast matches a
            // "block" or "block_storyboard" type. When the block cannot be parsed, setBlock
            // receives null.
            data.setBlock((BlockData) deserializeMetaData(block));
        }

    }

    /**
     * Places metaData over the whole of its parent: origin 0,0, the parent's width and height,
     * unit scale, no rotation and flip 1. It is used for block effects and image backgrounds.
     */
    public static void toFillParent(MetaData blockData, MetaData metaData) {
        metaData.setX(0f);
        metaData.setY(0f);
        metaData.setWidth(blockData.getWidth());
        metaData.setHeight(blockData.getHeight());
        metaData.setScaleX(1f);
        metaData.setScaleY(1f);
        metaData.setRotation(0f);
        metaData.setFlipped(1);

    }

    //id 是否为未设置的id
    public static boolean isUnsetID(String id) {
        // Besides null and empty, the strings "0" and "-1" also count as unset. Callers use this
        // to decide whether to fall back to another id key.
        return TextUtils.isEmpty(id) || "0".equals(id) || "-1".equals(id);
    }

}
