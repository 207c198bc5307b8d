/*
 * Direction of a file transfer; Undefined is the default when none is given.
 */
package com.calnolio.sarah.shared.web;

public enum FileTransmissionType {
    Upload,
    Download,
    Undefined;
}
