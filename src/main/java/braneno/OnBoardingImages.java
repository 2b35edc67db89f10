/*
 * Maps an organisation key to the ordered drawable ids of its three onboarding pages. The
 * constructor fills imageId, and getImageItem returns that same list rather than a copy. A key
 * that matches no case leaves the list empty.
 */
package braneno;

import com.evvario.ihp.R;

import java.util.ArrayList;

public class OnBoardingImages {

    public ArrayList<Integer> imageId = new ArrayList<>();

   //onBoarding screens for the given organisation
    public OnBoardingImages(String org){
    // A switch on a String compares with equals, so case and spacing must match exactly, and a
    // null key throws NullPointerException.
    switch(org){
        case "Walt Disney SEA":
            imageId.add(R.drawable.disney_swipe_screen_1);
            imageId.add(R.drawable.disney_swipe_screen_2);
            imageId.add(R.drawable.disney_swipe_screen_3);
            break;
            case "com.evvario.bridgestone":
                imageId.add(R.drawable.onboarding_bridgestone_1);
                imageId.add(R.drawable.onboarding_bridgestone_2);
                imageId.add(R.drawable.onboarding_bridgestone_3);
                break;
                case "com.evvario.nuh":
                    imageId.add(R.drawable.onboarding_nuhs_1);
                    imageId.add(R.drawable.onboarding_nuhs_2);
                    imageId.add(R.drawable.onboardng_nuhs_3);
                    break;
    }

    }

    public ArrayList<Integer> getImageItem(){
        return imageId;
    }
}
