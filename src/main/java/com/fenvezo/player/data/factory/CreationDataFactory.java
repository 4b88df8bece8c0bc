/*
 * Routes creation JSON to a version-specific parser. Character data picks the legacy or V1 parser
 * from the editor version fields inside the JSON, while generic metadata always goes to V1. The
 * File overloads parse the file into a Gson tree and hand it to the JsonElement overloads. The
 * process-wide singleton creates both delegate parsers lazily on first use and reuses them
 * afterwards.
 */
package com.fenvezo.player.data.factory;

import com.fenvezo.player.data.CharacterEntityData;
import com.fenvezo.player.data.MetaData;
import com.fenvezo.player.util.JsonGetters;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;

/**
 *  兼容处理老版本 
 *
 */
public class CreationDataFactory implements ICreationDataFactory {
    private static CreationDataFactory instance;

    private OldAndroidVersionCreationDataFactory oldAndroidVersionCreationDataFactory;
    private CreationDataFactoryV1 creationDataFactoryV1;

    /**
     * Lazily creates the shared instance; the null check is repeated inside the class lock so two
     * racing first callers build only one instance.
     */
    public static CreationDataFactory get() {
        if (instance == null) {
            synchronized (CreationDataFactory.class) {
                if (instance == null) {
                    instance = new CreationDataFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Both versions equal to 0 marks JSON from before version tags and selects the legacy parser;
     * any other pair, such as 1 and 1 or 0 and 1, selects V1. Each parser is built on first use
     * under the same class lock and is then reused.
     */
    private ICreationDataFactory getCreationDataFactory(int editorVersion, int lastSupportEditorVersion) {
        //老版editor
        if (editorVersion == 0 && lastSupportEditorVersion == 0) {
            if (oldAndroidVersionCreationDataFactory == null) {
                synchronized (CreationDataFactory.class) {
                    if (oldAndroidVersionCreationDataFactory == null) {
                        oldAndroidVersionCreationDataFactory = new OldAndroidVersionCreationDataFactory();
                    }
                }
            }
            return oldAndroidVersionCreationDataFactory;
        } else {
            if (creationDataFactoryV1 == null) {
                synchronized (CreationDataFactory.class) {
                    if (creationDataFactoryV1 == null) {
                        creationDataFactoryV1 = new CreationDataFactoryV1();
                    }
                }
            }
            return creationDataFactoryV1;
        }
    }

    /**
     * Parses the whole file into a tree before delegating. The reader is closed even when parsing
     * throws, and I/O or syntax errors reach the caller.
     */
    public CharacterEntityData deserializeCharacter(File file) throws Exception {
        JsonParser parser = new JsonParser();
        try (FileReader fileReader = new FileReader(file)) {
            return deserializeCharacter(parser.parse(fileReader));
        }
    }

    /**
     * Returns null for any element that is not a JSON object, such as an array or a JSON null.
     */
    public CharacterEntityData deserializeCharacter(JsonElement element) {
        if (element instanceof JsonObject) {
            JsonObject obj = element.getAsJsonObject();
            // An absent version key reads as 0, and a 0 counts as a legacy marker in the checks
            // below.
            int editorVersion = JsonGetters.getInt(obj, JSON_COMIC_EDITOR_VERSION, 0);
            int lastSupportEditorVersion = JsonGetters.getInt(obj,JSON_COMIC_LAST_SUPPORT_EDITOR_VERSION, 0);
            //老版editor没标识人物
            if (editorVersion == 0 || lastSupportEditorVersion == 0) {
                // When either version is 0, any existing type is overwritten with "character".
                // This changes the caller's element before it reaches the chosen parser.
                obj.addProperty(JSON_METADATA_TYPE, "character");
            }
            // If the chosen parser returns a non-null object of another MetaData type, this cast
            // throws ClassCastException.
            return (CharacterEntityData) getCreationDataFactory(editorVersion, lastSupportEditorVersion).deserializeMetaData(element);
        }
        return null;
    }

    public <T extends MetaData> T deserializeMetaData(File file) throws Exception {
        // Unlike the character overload, this reads in lenient mode, so relaxed syntax that Gson
        // rejects by default, such as unquoted names, is accepted. Closing the JsonReader also
        // closes the wrapped FileReader.
        try (JsonReader reader = new JsonReader(new FileReader(file))) {
            reader.setLenient(true);
            JsonParser parser = new JsonParser();
            return deserializeMetaData(parser.parse(reader));
        }
    }

    /**
     * Passing the current version constants (1 and 1) always selects the V1 parser, whatever the
     * element contains.
     */
    @Override
    public <T extends MetaData> T deserializeMetaData(JsonElement element) {
        //解析元数据只有新版
        return getCreationDataFactory(EDITOR_VERSION, LAST_SUPPORT_EDITOR_VERSION).deserializeMetaData(element);
    }
}
