package com.calnolio.sarah.server.modelaccess;

import ln.imdb.module.ModuleKey;

/**
 * interface to listen to changes of the modules of the IMDB Manager
 * 
 *
 */
public interface ModuleListener {

    /**
     * Encapsulates an IMDB manager event
     * 
     *
     */
    class Event {

        /**
         * Event type
         */
        public enum Type {

            /**
             * Module added to IMDB Manager
             */
            MODULE_ADDED,
            /**
             * Module renamed
             */
            MODULE_RENAMED,

            /**
             * Module removed from IMDB Manager
             */
            MODULE_DELETED
        }

        /**
         * oldModuleKey is set only for MODULE_RENAMED. Added and deleted events leave it null.
         */
        private final Type type;
        private final ModuleKey moduleKey;
        private final ModuleKey oldModuleKey;

        /**
         * Private, so events are built only through the factories below, which keep type and keys
         * consistent.
         */
        private Event(final Type type, final ModuleKey moduleKey, final ModuleKey oldModuleKey) {
            this.type = type;
            this.moduleKey = moduleKey;
            this.oldModuleKey = oldModuleKey;
        }

        /**
         * Getter for event type
         * 
         * @return
         */
        public Type getType() {
            return type;
        }

        /**
         * Getter for IMDB manager module key
         * 
         * @return
         */
        public ModuleKey getModuleKey() {
            // For a rename this is the new key, not the old one.
            return moduleKey;
        }

        /**
         * Getter for old IMDB manager module key
         * 
         * @return
         */
        public ModuleKey getOldModuleKey() {
            // Null unless the type is MODULE_RENAMED.
            return oldModuleKey;
        }

        /**
         * ceate module configuration added event
         * 
         * @param moduleKey
         * @return
         */
        public static Event createAddedEvent(final ModuleKey moduleKey) {
            return new Event(Type.MODULE_ADDED, moduleKey, null);
        }

        /**
         * Create module configuration renamed event
         * 
         * @param newModuleKey
         * @param oldModuleKey
         * @return
         */
        public static Event createRenamedEvent(final ModuleKey newModuleKey, final ModuleKey oldModuleKey) {
            // Argument order matters: the new key comes first and becomes moduleKey, and the old
            // key comes second.
            return new Event(Type.MODULE_RENAMED, newModuleKey, oldModuleKey);
        }

        /**
         * Create module configuration deleted event
         * 
         * @param moduleKey
         * @return
         */
        public static Event createDeletedEvent(final ModuleKey moduleKey) {
            return new Event(Type.MODULE_DELETED, moduleKey, null);
        }
    }

    /**
     * Callback to react on event
     * 
     * @param event
     */
    void imdbManagerChanged(final Event event);
}
