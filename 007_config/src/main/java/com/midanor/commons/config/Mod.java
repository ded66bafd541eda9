package com.midanor.commons.config;

import lombok.Data;

/**
 * Description: one module entry of module.yml
 */
@Data
public class Mod {
}
