/*
 * Lists offers as thumbnail cards in a RecyclerView, one row per entry of the given list. Binding
 * a row attaches a tap handler that opens OffertaDetailActivity with the offer id for active
 * offers or shows a toast for inactive ones. It plays a slide-in animation the first time a
 * position beyond the furthest one seen is bound. It then loads the thumbnail with Glide, greying
 * it out when the offer is inactive.
 */
package com.valrelin.acperugia.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrelin.acperugia.OffertaDetailActivity;
import com.valrelin.acperugia.R;
import com.valrelin.acperugia.model.Offerta;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class OfferteAdapter extends RecyclerView.Adapter<OfferteAdapter.ViewHolder> {

    private List<Offerta> offerte;
    private int rowLayout;
    private Context context;

    /**
     * Highest position animated so far; static, so it is shared by every instance of the adapter
     * and the constructor does not reset it. Starting at -1 lets position 0 animate.
     */
    private static int lastPosition = -1;

    public OfferteAdapter(List<Offerta> offerte, int rowLayout, Context context) {
        this.offerte = offerte;
        this.rowLayout = rowLayout;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final Offerta offerta = offerte.get(i);

        viewHolder.imgOfferta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only active offers open the detail screen, passing the id under the OFFERTAID
                // extra; inactive ones show a short toast instead.
                if(offerta.isOffertaAttiva()) {
                    Intent toDetailActivity = new Intent(v.getContext(), OffertaDetailActivity.class);
                    toDetailActivity.putExtra("OFFERTAID", offerta.getId());
                    v.getContext().startActivity(toDetailActivity);
                } else {
                    Toast.makeText(v.getContext(), R.string.msg_offerta_non_attiva , Toast.LENGTH_SHORT).show();
                }
            }
        });

        setAnimation(viewHolder.card, i);

        Glide
                .with(context)
                .load(offerta.getThumb())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Applied when the image arrives: inactive offers get a grey MULTIPLY
                        // filter that darkens the picture, and active ones have any filter cleared
                        // so they show their original colours.
                        if (!offerta.isOffertaAttiva()) {
                            resource.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        } else {
                            resource.clearColorFilter();
                        }
                        // Returning false lets Glide go on and set the drawable into imgOfferta
                        // itself.
                        return false;
                    }
                })
                .into(viewHolder.imgOfferta);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than an exception.
        return offerte == null ? 0 : offerte.size();
    }

    private void setAnimation(View viewToAnim, int position) {
        // Only rows past the furthest one reached animate: binding 0, 1 and 2 animates each, then
        // scrolling back to 1 does not, since 1 is not above lastPosition 2.
        if(position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            viewToAnim.startAnimation(anim);
            lastPosition = position;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView imgOfferta;

        public ViewHolder(View itemView) {
            super(itemView);
            imgOfferta = (ImageView) itemView.findViewById(R.id.ivOfferta);
            card = (CardView) itemView.findViewById(R.id.cardOfferta);
        }
    }
}
