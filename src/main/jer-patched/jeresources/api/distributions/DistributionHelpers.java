// JerHeightPatcher's template: JER's DistributionHelpers with heights below 0 and above 255.
package jeresources.api.distributions;

import com.bean.beanutils.compat.jer.DistributionOffset;
import com.bean.beanutils.compat.jer.HeightCurves;

import java.util.Arrays;

public class DistributionHelpers {
    /** Heights from 0 up to the highest point; the part below 0 is kept by HeightCurves.parse. */
    public static float[] getHeightDistributionFromPoints(String points) {
        DistributionBase curve = HeightCurves.parse(points);
        return Arrays.copyOfRange(curve.getDistribution(), -curve.getMinY(), curve.getDistribution().length);
    }

    /** The sum runs from the lower start to the higher end of the two. */
    public static DistributionBase addDistribution(DistributionBase base, DistributionBase add) {
        int minY = Math.min(base.getMinY(), add.getMinY());
        int maxY = Math.max(base.getMinY() + base.getDistribution().length, add.getMinY() + add.getDistribution().length);
        float[] sum = new float[maxY - minY];
        for (DistributionBase part : new DistributionBase[] {base, add}) {
            for (int i = 0; i < part.getDistribution().length; i++) sum[part.getMinY() - minY + i] += part.getDistribution()[i];
        }
        return new DistributionOffset(sum, minY);
    }
}
