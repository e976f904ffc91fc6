package com.amazon.client.metrics.nexus;

/**
 * Default event storage configurations.
 */
class EventStorageConfiguration {

  // Maximum file size for uncompressed data
  // Default 1 MB
  private long mMaxFileSize = 1048576L;

  // reserved space to accommodate records that are written to file, depending on the level of
  // compression to the end of the file.
  // Default: 512KB
  private long mReservedFileSize = 524288L;

  /**
   * This is a cap on the event count per file, separate from the byte limits above.
   */
  private int mMaxEventsPerFile = 500;

  // Default 10 MB
  private long mMaxRingSize = 10485760L;

  public EventStorageConfiguration() {}

  public long getMaxFileSize() {
    return mMaxFileSize;
  }

  public long getReservedFileSize() {
    return mReservedFileSize;
  }

  public long getMaxRingSize() {
    return mMaxRingSize;
  }

  public int getMaxEventsPerFile() {
    return mMaxEventsPerFile;
  }

  /**
   * Only the ring size can be changed after construction; the per-file limits stay at their
   * defaults.
   */
  public void setMaxRingSize(long maxRingSize) {
    this.mMaxRingSize = maxRingSize;
  }
}
