// Stand-in for Mod Menu's ModMenuApi, the interface of the "modmenu" entrypoint (stubs/: not Mod Menu's code).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> null;
	}
}
