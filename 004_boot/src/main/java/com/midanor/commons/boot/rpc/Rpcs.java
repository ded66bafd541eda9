/*
 * Serializable holder for a list of consumers, with Lombok-generated accessors.
 */
package com.midanor.commons.boot.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Rpcs implements Serializable {
    private List<Consumer> rpcs = new ArrayList<>(0);
}
