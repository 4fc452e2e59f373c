// Stand-in for Fabric Loader's ModOrigin (stubs/: not Fabric's code).
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public interface ModOrigin {
	List<Path> getPaths();
}
