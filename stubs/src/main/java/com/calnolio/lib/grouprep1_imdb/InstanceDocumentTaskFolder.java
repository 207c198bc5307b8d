// Stand-in for the maker's library com.calnolio.lib: InstanceDocumentTaskFolder, kept in memory.
package com.calnolio.lib.grouprep1_imdb;

public class InstanceDocumentTaskFolder {
}
