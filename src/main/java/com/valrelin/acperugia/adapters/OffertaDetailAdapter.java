/*
 * Shows the detail of one offer as a RecyclerView list: three fixed rows (thumbnail, company photo
 * with texts, website link) followed by one row per address of the offer. getItemViewType returns
 * the position itself, so onCreateViewHolder and onBindViewHolder both switch on the same number.
 * Values 0, 1 and 2 pick dedicated layouts and holders, and any higher value uses the rowLayout
 * passed in, with an IndirizzoViewHolder bound from indirizzi at position minus 3. Tapping the
 * website, an address, a phone number or a mail launches an external intent: browser, map, dialer
 * or email chooser.
 */
package com.valrelin.acperugia.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelin.acperugia.R;
import com.valrelin.acperugia.model.Offerta;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class OffertaDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Addresses read once from the offer in the constructor; null means only the three fixed rows
     * are shown.
     */
    private List<Offerta.Indirizzo> indirizzi;
    private Offerta offerta;
    /**
     * Layout inflated for every address row (positions 3 and up); the three fixed rows use their
     * own layouts.
     */
    private int rowLayout;
    private Context context;

    /**
     * Each field holds the holder being bound: onBindViewHolder sets it from the holder it is
     * given and writes through it.
     */
    private OffertaViewHolder offertaViewHolder = null;
    private AziendaViewHolder aziendaViewHolder = null;
    private WebsiteViewHolder websiteViewHolder = null;
    private IndirizzoViewHolder indirizzoViewHolder = null;

    /**
     * offerta is dereferenced here to read its addresses, so it must not be null.
     */
    public OffertaDetailAdapter(Offerta offerta, int rowLayout, Context context) {
        this.offerta = offerta;
        this.rowLayout = rowLayout;
        this.context = context;
        this.indirizzi = offerta.getIndirizzi();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeView) {
        RecyclerView.ViewHolder viewHolder;
        View v;

        // typeView equals the adapter position (see getItemViewType), so case 0 builds the
        // thumbnail row, 1 the company row, 2 the website row, and every higher value an address
        // row.
        switch (typeView) {
            case 0 : {
                v = LayoutInflater.from(viewGroup.getContext()
                ).inflate(R.layout.offerte_list_item, viewGroup, false);
                this.offertaViewHolder = new OffertaViewHolder(v);
                viewHolder = this.offertaViewHolder;
                break;
            }
            case 1 : {
                v = LayoutInflater.from(viewGroup.getContext()
                ).inflate(R.layout.azienda_list_item, viewGroup, false);
                this.aziendaViewHolder = new AziendaViewHolder(v);
                viewHolder = this.aziendaViewHolder;
                break;
            }
            case 2 : {
                v = LayoutInflater.from(viewGroup.getContext()
                ).inflate(R.layout.website_list_item, viewGroup, false);
                this.websiteViewHolder = new WebsiteViewHolder(v);
                viewHolder = this.websiteViewHolder;
                break;
            }
            default : {
                v = LayoutInflater.from(viewGroup.getContext()
                ).inflate(rowLayout, viewGroup, false);
                this.indirizzoViewHolder = new IndirizzoViewHolder(v);
                viewHolder = this.indirizzoViewHolder;
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // i stays null for the fixed rows and is only read in the default branch, which runs for
        // positions 3 and up; for position 5 it is indirizzi.get(2), the third address.
        Offerta.Indirizzo i = null;
        if(position >= 3)
            i = indirizzi.get(position-3);

        switch (position) {
            case 0 : {
                // The cast holds because type 0 was created as an OffertaViewHolder;
                // DiskCacheStrategy.ALL makes Glide keep both the downloaded and the resized image
                // on disk.
                this.offertaViewHolder = (OffertaViewHolder) viewHolder;
                //logo
                Glide
                        .with(context)
                        .load(offerta.getThumb())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(this.offertaViewHolder.imgOfferta);
                break;
            }
            case 1 : {
                // Loads the first entry of getFoto(), so the offer needs at least one photo;
                // fitCenter scales it to fit inside the ImageView keeping its aspect ratio, then
                // the company name, title and text fill the three TextViews.
                this.aziendaViewHolder = (AziendaViewHolder) viewHolder;
                //descrizione offerta
                Glide
                        .with(context)
                        .load(offerta.getFoto().get(0))
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(this.aziendaViewHolder.ivAziendaDetail);
                this.aziendaViewHolder.tvNomeAziendaDetail.setText(offerta.getNomeAzienda());
                this.aziendaViewHolder.tvTitoloDetail.setText(offerta.getTitolo());
                this.aziendaViewHolder.tvTestoAziendaDetail.setText(offerta.getTesto());
                break;
            }
            case 2 : {
                this.websiteViewHolder = (WebsiteViewHolder) viewHolder;
                //link offerta
                this.websiteViewHolder.tvAziendaWeb.setText(offerta.getLink());
                // The whole LinearLayout is the tap target, not just the text; it opens
                // offerta.getLink() with ACTION_VIEW, which Android routes to a browser or another
                // app that handles the URI.
                this.websiteViewHolder.llAziendaWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offerta.getLink()));
                        v.getContext().startActivity(myIntent);
                    }
                });
                break;
            }
            default: {
                // The cast holds because every type from 3 up was created as an
                // IndirizzoViewHolder.
                this.indirizzoViewHolder = (IndirizzoViewHolder) viewHolder;
                // Every contact line below follows the same rule: a null or empty value hides its
                // container (GONE), so the row shrinks instead of leaving a gap.
                if (i.getIndirizzo() != null && !i.getIndirizzo().equals("")) {
                    this.indirizzoViewHolder.tvIndirizzo.setText(i.getIndirizzo());
                    // i is assigned twice above, so the anonymous listener cannot capture it; this
                    // final copy is what the click handler reads.
                    final Offerta.Indirizzo finalI = i;
                    this.indirizzoViewHolder.tvIndirizzo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String address = "";
                            try {
                                // Percent-encodes the address for the query string, with spaces
                                // becoming '+': "Via Roma 1" becomes "Via+Roma+1".
                                address = URLEncoder.encode(finalI.getIndirizzo(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                // Non succederà mai
                            }
                            //!!! IMPORTANTE Devo mettere sia il punto interrogativo che il "q="
                            String geoUri = "geo:0,0?q=" + address;
                            // With coordinates 0,0 and a q parameter, the geo URI asks a map app
                            // to search for the encoded address text instead of a fixed point.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(geoUri));
                            v.getContext().startActivity(intent);
                        }
                    });
                } else {
                    this.indirizzoViewHolder.llIndirizzo.setVisibility(View.GONE);
                }
                if (i.getTelefono() != null && !i.getTelefono().equals("")) {
                    this.indirizzoViewHolder.tvIndirizzoTel.setText(i.getTelefono());
                    final Offerta.Indirizzo finalI = i;
                    this.indirizzoViewHolder.tvIndirizzoTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // trim drops surrounding spaces before the tel URI is built;
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call.
                            String uri = "tel:" + finalI.getTelefono().trim();
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse(uri));
                            v.getContext().startActivity(callIntent);
                        }
                    });
                } else {
                    this.indirizzoViewHolder.llIndirizzoTel.setVisibility(View.GONE);
                }
                if (i.getLink() != null && !i.getLink().equals("")) {
                    this.indirizzoViewHolder.tvIndirizzoWeb.setText(i.getLink());
                    final Offerta.Indirizzo finalI = i;
                    this.indirizzoViewHolder.tvIndirizzoWeb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same handling as the website row, but on this address's own link.
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalI.getLink()));
                            v.getContext().startActivity(myIntent);
                        }
                    });
                } else {
                    this.indirizzoViewHolder.llIndirizzoWeb.setVisibility(View.GONE);
                }
                if (i.getMail() != null && !i.getMail().equals("")) {
                    this.indirizzoViewHolder.tvIndirizzoMail.setText(i.getMail());
                    final Offerta.Indirizzo finalI = i;
                    this.indirizzoViewHolder.tvIndirizzoMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_SEND with type message/rfc822 narrows the receivers to email
                            // apps; the recipient goes in as a one-element array because
                            // EXTRA_EMAIL expects String[], and the subject appends the offer
                            // title. createChooser shows a picker with the given title.
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{finalI.getMail()});
                            email.putExtra(Intent.EXTRA_SUBJECT, "Offerta App AC Perugia - " + offerta.getTitolo());
                            email.setType("message/rfc822");
                            v.getContext().startActivity(Intent.createChooser(email,
                                    "Seleziona il client email:"));
                        }
                    });
                } else {
                    this.indirizzoViewHolder.llIndirizzoMail.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per address: with 2 addresses the list has 5 rows, positions 3
        // and 4 being the addresses.
        return this.indirizzi == null ? 3 : indirizzi.size() + 3;
    }

    /**
     * Holder for the thumbnail row at position 0.
     */
    public static class OffertaViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView imgOfferta;

        public OffertaViewHolder(View itemView) {
            super(itemView);
            this.imgOfferta = (ImageView) itemView.findViewById(R.id.ivOfferta);
            this.card = (CardView) itemView.findViewById(R.id.cardOfferta);
        }
    }

    /**
     * Holder for position 1: company photo, company name, offer title and text.
     */
    public static class AziendaViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAziendaDetail;
        public TextView tvNomeAziendaDetail;
        public TextView tvTitoloDetail;
        public TextView tvTestoAziendaDetail;

        public AziendaViewHolder(View itemView) {
            super(itemView);
            this.ivAziendaDetail = (ImageView) itemView.findViewById(R.id.ivAziendaDetail);
            this.tvNomeAziendaDetail = (TextView) itemView.findViewById(R.id.tvNomeAziendaDetail);
            this.tvTitoloDetail = (TextView) itemView.findViewById(R.id.tvTitoloDetail);
            this.tvTestoAziendaDetail = (TextView) itemView.findViewById(R.id.tvTestoAziendaDetail);
        }
    }

    /**
     * Holder for position 2; llAziendaWeb wraps the link text and receives the click.
     */
    public static class WebsiteViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llAziendaWeb;
        public TextView tvAziendaWeb;
        public CardView card;

        public WebsiteViewHolder(View itemView) {
            super(itemView);
            this.tvAziendaWeb = (TextView) itemView.findViewById(R.id.tvAziendaWeb);
            this.llAziendaWeb = (LinearLayout) itemView.findViewById(R.id.llAziendaWeb);
            this.card = (CardView) itemView.findViewById(R.id.cardOfferta);
        }
    }

    /**
     * Holder for one address row; each ll container wraps its tv text, so hiding the container
     * removes the whole line.
     */
    public static class IndirizzoViewHolder extends RecyclerView.ViewHolder {
        public TextView tvIndirizzo;
        public TextView tvIndirizzoTel;
        public TextView tvIndirizzoWeb;
        public TextView tvIndirizzoMail;
        public LinearLayout llIndirizzo;
        public LinearLayout llIndirizzoTel;
        public LinearLayout llIndirizzoWeb;
        public LinearLayout llIndirizzoMail;

        public IndirizzoViewHolder(View itemView) {
            super(itemView);
            this.llIndirizzo = (LinearLayout) itemView.findViewById(R.id.llIndirizzo);
            this.llIndirizzoTel = (LinearLayout) itemView.findViewById(R.id.llIndirizzoTel);
            this.llIndirizzoWeb = (LinearLayout) itemView.findViewById(R.id.llIndirizzoWeb);
            this.llIndirizzoMail = (LinearLayout) itemView.findViewById(R.id.llIndirizzoMail);
            this.tvIndirizzo = (TextView) itemView.findViewById(R.id.tvIndirizzo);
            this.tvIndirizzoTel = (TextView) itemView.findViewById(R.id.tvIndirizzoTel);
            this.tvIndirizzoWeb = (TextView) itemView.findViewById(R.id.tvIndirizzoWeb);
            this.tvIndirizzoMail = (TextView) itemView.findViewById(R.id.tvIndirizzoMail);

        }
    }
}
