/*
 * Pager adapter that shows one page per ticket of a Trajet. Each page is an MBilletComponent built
 * when the pager asks for it and removed from the container when it is destroyed. A null Trajet
 * gives zero pages.
 */
package fr.valretro.block;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fr.valretro.model.entity.Trajet;

class BilletAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private Trajet trajet;

    public BilletAdapter(Context context, Trajet parent) {
        this.trajet = parent;

        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (trajet == null) {
            return 0;
        }
        return trajet.getListBillet().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // matches a page to its view.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MBilletComponent mBilletComponent = new MBilletComponent(context);
        // The component gets both the whole trip and the ticket at this position.
        mBilletComponent.setBillet(trajet, trajet.getListBillet().get(position));
        container.addView(mBilletComponent);
        return mBilletComponent;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
