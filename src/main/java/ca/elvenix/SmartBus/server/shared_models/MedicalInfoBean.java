/*
 * Serializable Lombok data holder for a symptom, its source and instructions.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

@Data
public class MedicalInfoBean implements Serializable {
    private String instructions;
    private String source;
    private String symptom;

}
