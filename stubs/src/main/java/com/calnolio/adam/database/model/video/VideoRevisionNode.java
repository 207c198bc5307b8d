// Stand-in for the maker's library com.calnolio.adam: VideoRevisionNode, kept in memory.
package com.calnolio.adam.database.model.video;

public class VideoRevisionNode {
}
