/*
 * Serializable Lombok data holder pairing a file name with its path.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

@Data
public class FilesBean implements Serializable {
    private String fileName;
    private String filePath;

}
