/*
 * Client-only mod entry point under the same mod id as CCOptical; it registers nothing.
 */
package norrezo.ccoptical;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * Dist.CLIENT means NeoForge loads this class only on the physical client, never on dedicated
 * servers.
 */
@Mod(value = CCOptical.MODID, dist = Dist.CLIENT)
public final class CCOpticalClient {

    public CCOpticalClient(ModContainer modContainer) {
    }
}
