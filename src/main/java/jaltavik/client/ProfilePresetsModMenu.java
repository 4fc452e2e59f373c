package jaltavik.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import jaltavik.client.screen.ProfilePresetsConfigScreen;

/**
 * The "modmenu" entrypoint: Mod Menu's config button opens the Profile Presets screen.
 */
@Environment(EnvType.CLIENT)
public class ProfilePresetsModMenu implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ProfilePresetsConfigScreen::create;
	}
}
