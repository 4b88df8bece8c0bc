/*
 * Builds MetaData objects from V1 creation JSON by dispatching on the "type" string to a per-type
 * parser. The parsers are layered: common geometry, position, data and animation fields come
 * first, then the file URL, then cloud resource IDs, then type-specific fields, and each layer
 * reuses the one beneath it. Blocks, storyboards and characters call back into the dispatcher for
 * their nested entities, block or parts, so nested JSON is filtered and typed by the same rules. A
 * missing key falls back to a fixed default instead of failing.
 */
package com.fenvezo.player.data.factory;

import android.text.TextUtils;

import com.fenvezo.player.data.BgEntityData;
import com.fenvezo.player.data.BlockData;
import com.fenvezo.player.data.CharacterEntityData;
import com.fenvezo.player.data.CharacterPartEntityData;
import com.fenvezo.player.data.CloudEntityData;
import com.fenvezo.player.data.ColorEntityData;
import com.fenvezo.player.data.DialogueEntityData;
import com.fenvezo.player.data.FileEntityData;
import com.fenvezo.player.data.MetaData;
import com.fenvezo.player.data.QCharacterData;
import com.fenvezo.player.data.SpCharacterData;
import com.fenvezo.player.data.StoryboardBlockData;
import com.fenvezo.player.data.StoryboardEntityData;
import com.fenvezo.player.data.VrBlockData;
import com.fenvezo.player.util.DigestUtil;
import com.fenvezo.player.util.JsonGetters;
import com.fenvezo.player.util.UniqueIds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CreationDataFactoryV1 implements ICreationDataFactory {

    @Override
    public <T extends MetaData> T deserializeMetaData(JsonElement element) {
        // Returns null for a null or non-object element, and for an empty or missing type.
        if (element != null && element instanceof JsonObject) {
            JsonObject obj = element.getAsJsonObject();
            String type = JsonGetters.getString(obj, JSON_METADATA_TYPE, "");
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            MetaData metaData = null;
            // The three cloud types share one parser and keep their type string on the created
            // object. Each other recognized type maps to its own class, and an unknown type leaves
            // the result null.
            switch (type) {
                case "block":
                    metaData = parseBlockJson(obj);
                    break;
                case "block_storyboard":
                    metaData = parseStoryboardBlockJson(obj);
                    break;
                case "vr_block":
                    metaData = parseVrBlockJson(obj);
                    break;
                case "storyboard":
                    metaData = parseStoryboardEntityJson(obj);
                    break;
                case "character_part":
                    metaData = parseCharacterPartEntityJson(obj);
                    break;
                case "sp_character":
                    metaData = parseSpCharacterEntityJson(obj);
                    break;
                case "q_character":
                    metaData = parseQCharacterEntityJson(obj);
                    break;
                case "fg_item":
                case "fg_filter":
                case "entity":
                    metaData = parseCloudEntityJson(obj, type);
                    break;
                case "bg":
                    metaData = parseBgEntityJson(obj);
                    break;
                case "color":
                    metaData = parseColorEntityJson(obj);
                    break;
                case "dialog":
                    metaData = parseDialogueEntityJson(obj);
                    break;
                default:
                    break;
            }
            // The change time is stamped only after all fields are set. Nested entities parsed
            // through recursion get their own stamp in their own call.
            if (metaData != null) {
                metaData.invalidateChangedTime();
            }
            // Unchecked cast: the caller's assignment or cast picks T. A wrong expectation
            // therefore shows up as a ClassCastException at the caller, not here.
            return (T) metaData;
        }
        return null;
    }

    /**
     * Fills the fields shared by every metadata type. Each group (properties, origin, animation)
     * is read only if its object is present. An absent group leaves those setters uncalled, but a
     * present properties object without a scale key sets the scale to 0.
     */
    private void parseMetaJson(JsonObject obj, MetaData metaData) {
        JsonObject properties = JsonGetters.getObject(obj, JSON_METADATA_PROPERTIES);
        if (properties != null) {
            metaData.setWidth(JsonGetters.getFloat(properties, JSON_METADATA_WIDTH, 0));
            metaData.setHeight(JsonGetters.getFloat(properties, JSON_METADATA_HEIGHT, 0));
            metaData.setFlipped(JsonGetters.getInt(properties, JSON_METADATA_FLIPPED, 0));
            metaData.setScale(JsonGetters.getFloat(properties, JSON_METADATA_SCALE, 0));
            metaData.setRotation(JsonGetters.getFloat(properties, JSON_METADATA_ROTATION, 0));
        }
        JsonObject origin = JsonGetters.getObject(obj, JSON_METADATA_ORIGIN);
        if (origin != null) {
            metaData.setX(JsonGetters.getFloat(origin, JSON_METADATA_X, 0));
            metaData.setY(JsonGetters.getFloat(origin, JSON_METADATA_Y, 0));
            metaData.setZ(JsonGetters.getInt(origin, JSON_METADATA_Z, 0));
            metaData.setLayer(JsonGetters.getInt(origin, JSON_METADATA_LAYER, 0));
        }
        // The data string sits at the top level rather than in a group, and defaults to an empty
        // string.
        metaData.setData(JsonGetters.getString(obj, JSON_METADATA_DATA, ""));
        JsonObject animation = JsonGetters.getObject(obj, JSON_METADATA_ANIMATION);
        if (animation != null) {
            metaData.setIsAnimated(JsonGetters.getInt(animation, JSON_METADATA_ANIMATED, 0));
            metaData.setFrames(JsonGetters.getInt(animation, JSON_METADATA_FRAMES, 0));
            metaData.setFps(JsonGetters.getInt(animation, JSON_METADATA_FPS, 0));
        }
    }

    private BlockData parseBlockJson(JsonObject obj) {
        BlockData blockData = new BlockData();
        parseBlockJson(obj, blockData);
        return blockData;
    }

    private StoryboardBlockData parseStoryboardBlockJson(JsonObject obj) {
        StoryboardBlockData blockData = new StoryboardBlockData();
        parseBlockJson(obj, blockData);
        return blockData;
    }

    /**
     * VR blocks add a link and camera coordinates on top of the block fields. Missing values
     * become an empty string and 0.
     */
    private VrBlockData parseVrBlockJson(JsonObject obj) {
        VrBlockData vrBlockData = new VrBlockData();
        parseBlockJson(obj, vrBlockData);
        vrBlockData.setBlockLink(JsonGetters.getString(obj, JSON_BLOCK_LINK, ""));
        vrBlockData.setCameraX(JsonGetters.getFloat(obj, JSON_VR_BLOCK_CAMERA_X, 0));
        vrBlockData.setCameraY(JsonGetters.getFloat(obj, JSON_VR_BLOCK_CAMERA_Y, 0));
        return vrBlockData;
    }

    /**
     * This parser is shared by plain, storyboard and VR blocks. The file layer runs first, so its
     * fullpath URL and common width and height are set and then overwritten below.
     */
    private void parseBlockJson(JsonObject obj, BlockData blockData) {
        parseFileEntityJson(obj, blockData);
        blockData.setOrder(JsonGetters.getInt(obj, JSON_BLOCK_ORDER, 0));
        // Replaces the fullpath value set above, so an absent block_filename leaves an empty URL
        // even when fullpath was present.
        blockData.setFileUrl(JsonGetters.getString(obj, JSON_BLOCK_FILENAME, ""));
        blockData.setBlockID(JsonGetters.getString(obj, JSON_BlOCK_ID, ""));
        // A missing block_id is derived from the hex digest of the file URL's bytes, so the same
        // filename always yields the same ID. When there is no URL either, a new generated ID is
        // used.
        if (TextUtils.isEmpty(blockData.getBlockID())) {
            if (!TextUtils.isEmpty(blockData.getFileUrl())) {
                String blockId = DigestUtil.digestHex(blockData.getFileUrl().getBytes());
                blockData.setBlockID(blockId);
            } else {
                blockData.setBlockID(UniqueIds.generateId());
            }
        }
        // block_width and block_height replace any width and height that parseMetaJson took from
        // properties, defaulting to 0.
        blockData.setWidth(JsonGetters.getFloat(obj, JSON_BLOCK_WIDTH, 0));
        blockData.setHeight(JsonGetters.getFloat(obj, JSON_BLOCK_HEIGHT, 0));
        // Each entry is parsed through the dispatcher. Entries that are not objects, or whose type
        // is missing or unknown, are skipped instead of failing the block.
        JsonArray entities = JsonGetters.getElement(obj, JSON_BLOCK_ENTITIES);
        if (entities != null) {
            for (JsonElement element : entities) {
                MetaData metaData = deserializeMetaData(element);
                if (metaData != null) {
                    blockData.addMetaData(metaData);
                }
            }
        }
    }

    /**
     * Storyboards are cloud entities with a direction ID, mask fields and one nested block.
     */
    private StoryboardEntityData parseStoryboardEntityJson(JsonObject obj) {
        StoryboardEntityData storyboardEntityData = new StoryboardEntityData();
        parseCloudEntityJson(obj, storyboardEntityData);
        storyboardEntityData.setDirectionID(JsonGetters.getString(obj, JSON_METADATA_DIRECTION_ID, ""));
        storyboardEntityData.setMaskImage(JsonGetters.getString(obj, JSON_METADATA_MASK_IMAGE, ""));
        storyboardEntityData.setMaskClip(JsonGetters.getString(obj, JSON_METADATA_MASK_CLIP, ""));
        JsonObject block = JsonGetters.getObject(obj, JSON_METADATA_BLOCK);
        if (block != null) {
            // The nested block goes through the type dispatch. An unknown nested type sets the
            // block to null, and a non-block type makes this cast throw ClassCastException.
            storyboardEntityData.setBlock((BlockData)deserializeMetaData(block));
        }
        return storyboardEntityData;
    }

    private SpCharacterData parseSpCharacterEntityJson(JsonObject obj) {
        SpCharacterData spCharacterData = new SpCharacterData();
        parseCharacterEntityJson(obj, spCharacterData);
        return spCharacterData;
    }

    private QCharacterData parseQCharacterEntityJson(JsonObject obj) {
        QCharacterData qCharacterData = new QCharacterData();
        parseCharacterEntityJson(obj, qCharacterData);
        return qCharacterData;
    }

    /**
     * Shared by both character kinds. Only array elements that are objects typed "character_part"
     * are kept, each parsed through the dispatcher. The collected list is passed to
     * replaceAllParts even when character_parts is missing or not an array, in which case the list
     * is empty.
     */
    private void parseCharacterEntityJson(JsonObject obj, CharacterEntityData characterEntityData) {
        parseMetaJson(obj, characterEntityData);
        // Characters read only the common metadata layer, without fullpath or cloud resource IDs.
        characterEntityData.setVersion(JsonGetters.getInt(obj, JSON_METADATA_VERSION, 0));
        characterEntityData.setDevice(JsonGetters.getString(obj, JSON_METADATA_DEVICE, ""));
        characterEntityData.setCharacterID(JsonGetters.getString(obj, JSON_METADATA_CHARACTER_ID, ""));
        characterEntityData.setName(JsonGetters.getString(obj, JSON_METADATA_NAME, ""));
        characterEntityData.setGender(JsonGetters.getString(obj, JSON_METADATA_CHARACTER_GENDER, ""));
        characterEntityData.setDirection(JsonGetters.getInt(obj, JSON_METADATA_CHARACTER_DIRECTION, 0));
        List<CharacterPartEntityData> characterPartEntities = new ArrayList<>();
        JsonElement jsonElement = JsonGetters.getElement(obj, JSON_METADATA_CHARACTER_PARTS);
        if (jsonElement != null && jsonElement instanceof JsonArray) {
            JsonArray array = (JsonArray) jsonElement;
            for (JsonElement element : array) {
                if (element != null && element instanceof JsonObject &&
                        "character_part".equals(JsonGetters.getString(element.getAsJsonObject(), JSON_METADATA_TYPE, ""))) {
                    // The type check above means the dispatcher builds a CharacterPartEntityData
                    // here, matching the inferred return type.
                    CharacterPartEntityData entityData = deserializeMetaData(element.getAsJsonObject());
                    if (entityData != null) {
                        characterPartEntities.add(entityData);
                    }
                }
            }
        }
        characterEntityData.replaceAllParts(characterPartEntities);
    }

    private CharacterPartEntityData parseCharacterPartEntityJson(JsonObject obj) {
        CharacterPartEntityData characterPartEntityData = new CharacterPartEntityData();
        parseCloudEntityJson(obj, characterPartEntityData);
        // A part without a direction defaults to 1, whereas a character without one defaults to 0.
        characterPartEntityData.setDirection(JsonGetters.getInt(obj, JSON_METADATA_CHARACTER_DIRECTION, 1));
        return characterPartEntityData;
    }

    private CloudEntityData parseCloudEntityJson(JsonObject obj, String type) {
        CloudEntityData cloudEntityData = new CloudEntityData(type);
        parseCloudEntityJson(obj, cloudEntityData);
        return cloudEntityData;
    }

    /**
     * Cloud layer: the file fields first, then the three resource IDs and the name, each
     * defaulting to an empty string.
     */
    private void parseCloudEntityJson(JsonObject obj, CloudEntityData cloudEntityData) {
        parseFileEntityJson(obj, cloudEntityData);
        cloudEntityData.setCategoryID(JsonGetters.getString(obj, JSON_METADATA_CLOUD_CATEGORY_ID, ""));
        cloudEntityData.setResID(JsonGetters.getString(obj, JSON_METADATA_CLOUD_RES_ID, ""));
        cloudEntityData.setResAtomID(JsonGetters.getString(obj, JSON_METADATA_CLOUD_RESATOM_ID, ""));
        cloudEntityData.setName(JsonGetters.getString(obj, JSON_METADATA_NAME, ""));
    }

    /**
     * File layer: the common metadata plus the fullpath URL.
     */
    private void parseFileEntityJson(JsonObject obj, FileEntityData fileEntityData) {
        parseMetaJson(obj, fileEntityData);
        fileEntityData.setFileUrl(JsonGetters.getString(obj, JSON_METADATA_FULLPATH, ""));
    }

    private BgEntityData parseBgEntityJson(JsonObject obj) {
        BgEntityData bgEntityData = new BgEntityData();
        parseFileEntityJson(obj, bgEntityData);
        return bgEntityData;
    }

    private ColorEntityData parseColorEntityJson(JsonObject obj) {
        ColorEntityData colorEntityData = new ColorEntityData();
        parseMetaJson(obj, colorEntityData);
        // The color is set only when it is non-empty, so an absent color leaves whatever value
        // ColorEntityData starts with.
        String color = JsonGetters.getString(obj, JSON_METADATA_COLOR, "");
        if (!TextUtils.isEmpty(color)) {
            colorEntityData.setColor(color);
        }
        return colorEntityData;
    }

    private DialogueEntityData parseDialogueEntityJson(JsonObject obj) {
        DialogueEntityData dialogueEntityData = new DialogueEntityData();
        parseCloudEntityJson(obj, dialogueEntityData);
        // Missing text falls back to a fixed placeholder string.
        dialogueEntityData.setText(JsonGetters.getString(obj, JSON_METADATA_TEXT, "请输入文字"));
        dialogueEntityData.setFontId(JsonGetters.getString(obj, JSON_METADATA_FONT_ID, ""));
        dialogueEntityData.setFontFamily(JsonGetters.getString(obj, JSON_METADATA_FONT_FAMILY, "default"));
        // Missing font, border and shadow colors default to #000000, and a missing font size
        // defaults to 12.
        dialogueEntityData.setFontColor(JsonGetters.getString(obj, JSON_METADATA_FONT_COLOR, "#000000"));
        dialogueEntityData.setFontUrl(JsonGetters.getString(obj, JSON_METADATA_FONT_URL, ""));
        dialogueEntityData.setLimit(JsonGetters.getInt(obj, JSON_METADATA_LIMIT, 0));
        dialogueEntityData.setFontSize(JsonGetters.getInt(obj, JSON_METADATA_FONT_SIZE, 12));
        // Without a font URL the family is forced back to "default" regardless of font_family. For
        // example, "serif" with an empty font_url ends up as "default".
        if (TextUtils.isEmpty(dialogueEntityData.getFontUrl())) {
            dialogueEntityData.setFontFamily("default");
        }
        dialogueEntityData.setFontBorderSize(JsonGetters.getInt(obj, JSON_METADATA_FONT_BORDER_SIZE, 0));
        dialogueEntityData.setFontBorderColor(JsonGetters.getString(obj, JSON_METADATA_FONT_BORDER_COLOR, "#000000"));
        dialogueEntityData.setFontShadowColor(JsonGetters.getString(obj, JSON_METADATA_FONT_SHADOW_COLOR, "#000000"));
        dialogueEntityData.setFontShadowX(JsonGetters.getInt(obj, JSON_METADATA_FONT_SHADOW_OFFSET_X, 0));
        dialogueEntityData.setFontShadowY(JsonGetters.getInt(obj, JSON_METADATA_FONT_SHADOW_OFFSET_Y, 0));
        return dialogueEntityData;
    }
}
