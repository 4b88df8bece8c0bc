/*
 * Declares the one operation every creation-data parser provides, turning a Gson element into a
 * MetaData subtype. It also holds the JSON key names and the current editor version numbers the
 * factories share. Implementing classes inherit these constants and use them unqualified.
 */
package com.fenvezo.player.data.factory;

import com.fenvezo.player.data.MetaData;
import com.google.gson.JsonElement;

public interface ICreationDataFactory {

    /**
     * Keys for entity JSON. Some constants share a string and read the same field: both device
     * keys are "device", and both name keys are "name".
     */
    String JSON_BlOCK_ID = "block_id";
    String JSON_METADATA_ORIGIN = "origin";
    String JSON_METADATA_X = "x";
    String JSON_METADATA_Y = "y";
    String JSON_METADATA_Z = "z";
    String JSON_METADATA_LAYER = "layer";
    /**
     * The value under this key selects the parser in the V1 dispatcher. The character entry point
     * sets it to "character" when either editor version is 0.
     */
    String JSON_METADATA_TYPE = "type";
    String JSON_METADATA_FLIPPED = "flipped";
    String JSON_METADATA_SCALE = "scale";
    String JSON_METADATA_ROTATION = "rotation";
    String JSON_METADATA_DEVICE = "device";
    String JSON_COMIC_DEVICE = "device";
    /**
     * Nested group holding width, height, flipped, scale and rotation. The origin group holds x,
     * y, z and layer, and the animation group holds animated, frames and fps.
     */
    String JSON_METADATA_PROPERTIES = "properties";
    String JSON_METADATA_VERSION = "version";
    String JSON_METADATA_NAME = "name";
    String JSON_METADATA_CLOUD_RESATOM_ID = "cloud_resatom_id";
    String JSON_METADATA_CLOUD_RES_ID = "cloud_res_id";
    String JSON_METADATA_CLOUD_CATEGORY_ID = "cloud_category_id";
    String JSON_METADATA_ANIMATED = "animated";
    String JSON_METADATA_ANIMATION = "animation";
    String JSON_METADATA_HEIGHT = "height";
    String JSON_METADATA_WIDTH = "width";
    String JSON_METADATA_DATA = "data";
    String JSON_METADATA_FPS = "fps";
    String JSON_METADATA_FRAMES = "frames";
    String JSON_METADATA_FULLPATH = "fullpath";
    String JSON_METADATA_CHARACTER_PARTS = "character_parts";
    String JSON_METADATA_CHARACTER_NAME = "name";
    String JSON_METADATA_CHARACTER_ID = "character_id";
    String JSON_METADATA_CHARACTER_GENDER = "gender";
    String JSON_METADATA_CHARACTER_DIRECTION = "direction";
    String JSON_METADATA_COLOR = "color";
    String JSON_METADATA_DIRECTION_ID = "direction_id";
    String JSON_METADATA_TEXT = "text";
    String JSON_METADATA_FONT_FAMILY = "font_family";
    String JSON_METADATA_FONT_COLOR = "font_color";
    String JSON_METADATA_FONT_URL = "font_url";
    String JSON_METADATA_LIMIT = "limit";
    String JSON_METADATA_FONT_ID = "font_id";
    String JSON_METADATA_FONT_SIZE = "font_size";
    String JSON_METADATA_MASK_IMAGE = "mask_image";
    String JSON_METADATA_MASK_CLIP = "mask_clip";
    String JSON_METADATA_BLOCK = "block";
    String JSON_METADATA_FONT_BORDER_SIZE = "font_border_size";
    String JSON_METADATA_FONT_BORDER_COLOR = "font_border_color";
    String JSON_METADATA_FONT_SHADOW_COLOR = "font_shadow_color";
    String JSON_METADATA_FONT_SHADOW_OFFSET_X = "font_shadow_x";
    String JSON_METADATA_FONT_SHADOW_OFFSET_Y = "font_shadow_y";

    /**
     * Block-level keys. block_width and block_height override the width and height from
     * properties, and entities holds the nested entity objects.
     */
    String JSON_VR_BLOCK_CAMERA_X = "camera_x";
    String JSON_VR_BLOCK_CAMERA_Y = "camera_y";
    String JSON_BLOCK_WIDTH = "block_width";
    String JSON_BLOCK_HEIGHT = "block_height";
    String JSON_BLOCK_ENTITIES = "entities";
    String JSON_BLOCK_FILENAME = "block_filename";
    String JSON_BLOCK_LINK = "block_link";
    String JSON_BLOCK_ORDER = "order";

    /**
     * Comic-level keys for the document that holds the blocks.
     */
    String JSON_COMIC_TITLE = "comic_title";
    String JSON_COMIC_TITLE_IMAGE = "comic_title_image";
    String JSON_COMIC_ID = "comic_id";
    String JSON_COMIC_APP_VERSION = "app_version";
    String JSON_AUTHOR_ID = "author_id";
    String JSON_AUTHOR_NAME = "author_name";
    String JSON_LAST_EDIT_BLOCK = "last_edit_block";
    String JSON_BLOCKS = "blocks";
    String JSON_COMIC_CREATE_TIME = "create_time";
    String JSON_COMIC_LAST_UPDATE_TIME = "last_update_time";
    /**
     * Each version key reads as 0 when absent. A pair of 0 and 0 routes character JSON to the
     * legacy parser.
     */
    String JSON_COMIC_EDITOR_VERSION = "editor_version";
    String JSON_COMIC_LAST_SUPPORT_EDITOR_VERSION = "last_support_editor_version";

    /**
     * The current editor version pair. Passing these to the factory selector picks the V1 parser,
     * because they are not both 0.
     */
    int EDITOR_VERSION = 1;
    int LAST_SUPPORT_EDITOR_VERSION = 1;

    <T extends MetaData> T deserializeMetaData(JsonElement element);
}
