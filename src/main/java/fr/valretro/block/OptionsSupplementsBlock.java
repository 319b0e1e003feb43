/*
 * Builds and drives an Android panel where a traveller picks how many baggage and animal
 * supplements to add to the outbound leg and, on round trips, the return leg. The constructor
 * stores the starting counts and needs the hosting context to implement the nested listener.
 * initWithSsr then calls init to attach and cache views, scans the sellable service lists for each
 * supplement code and wires the tap handlers. Tapping a count opens a number-picker dialog capped
 * by that leg's sell limit; confirming updates the stored count, the shown total, the activity
 * listener and the result listener. The modify flags are read only during initWithSsr, so their
 * setters must run before it.
 */
package fr.valretro.block;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tracker.Tracker;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumDirection;
import fr.valretro.enumeration.EnumOptionType;
import fr.valretro.enumeration.EnumSSR;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerControlBlockOptionsSupplementsResult;
import fr.valretro.listener.ListenerControlPanneauVisibility;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.utility.FormatPriceUtils;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Implements the panel-visibility interface so that an outside coordinator can collapse this
 * block's panels, while holding its own coordinator so that it can ask for the other panels to
 * collapse.
 */
public class OptionsSupplementsBlock extends GenericBlock implements ListenerControlPanneauVisibility {

    private Context context;
    /**
     * Receives every (option type, count, leg) change: at initWithSsr for starting counts above
     * zero, and after each confirmed picker.
     */
    private ListenerControlBlockOptionsSupplementsResult listenerControlBlockOptionsSupplementsResult;
    /**
     * Outside coordinator that hideOtherPanneau forwards both visibility calls to before this
     * block opens one of its panels.
     */
    private ListenerControlPanneauVisibility listenerControlPanneauVisibility;

    // Bagage
    private ImageView imageViewChoiceOptionsBagage;
    private TextView textViewChoiceOptionsBagageAmount;
    private LinearLayout linearLayoutChoiceOptionsBagage;
    private LinearLayout linearLayoutChoiceOptionsBagageAmount;
    private TextView textViewChoiceOptionsBagageReturnIndisponible;
    private View layoutChoiceOptionsBagageGo;
    private View layoutChoiceOptionsBagageReturn;
    private View layoutChoiceOptionsBagageGoIndisponible;
    private View layoutChoiceOptionsBagageReturnIndisponible;

    /**
     * Selected counts per leg, seeded by the constructor and overwritten on picker confirmation;
     * on a one-way trip the Return-labelled row shows and edits nbBagageGo.
     */
    private int nbBagageGo;
    private int nbBagageReturn;
    /**
     * Picker maxima copied from the first matching SSR of each leg; a leg with no match keeps its
     * earlier value, 0 by default, so the picker then offers only 0.
     */
    private int sellLimitBagageGo;
    private int sellLimitBagageReturn;
    /**
     * Holds -1 during initOptionBagageBlock until a price is found; getUnitPriceBagage reports any
     * negative value as 0.
     */
    private double amountUnitPriceBagage;
    /**
     * Per-passenger limits read from the same SSR entries; this class only returns them through
     * getters and does not apply them in the picker.
     */
    private int sellLimitBagageByPaxGo;
    private int sellLimitBagageByPaxReturn;

    /**
     * Compared with SoldableSSRDTO.getCode(); the animal scan also accepts a second literal code
     * besides CODE_SRR_ANIMAL.
     */
    public static final String CODE_SRR_BAGAGE = "BAG";
    public static final String CODE_SRR_ANIMAL = "ANIM";

    // Animal
    private ImageView imageViewChoiceOptionsAnimal;
    private TextView textViewChoiceOptionsAnimalAmount;
    private LinearLayout linearLayoutChoiceOptionsAnimal;
    private LinearLayout linearLayoutChoiceOptionsAnimalAmount;
    private TextView textViewChoiceOptionsAnimalReturnIndisponible;
    private View layoutChoiceOptionsAnimalGo;
    private View layoutChoiceOptionsAnimalReturn;
    private View layoutChoiceOptionsAnimalGoIndisponible;
    private View layoutChoiceOptionsAnimalReturnIndisponible;
    private int sellLimitAnimalByPaxGo;
    private int sellLimitAnimalByPaxReturn;

    private TextView textviewBagage;
    private TextView textviewPet;

    private int nbAnimalGo;
    private int nbAnimalReturn;
    private int sellLimitAnimalGo;
    private int sellLimitAnimalReturn;
    private double amountUnitPriceAnimal;

    /**
     * Chooses what the Return-labelled views mean: the return leg on a round trip, the outbound
     * leg on a one-way trip.
     */
    private boolean isGoReturn;
    /**
     * Both start false; while false, initWithSsr renders the matching leg as unavailable instead
     * of wiring a picker.
     */
    private boolean canModifyOptionsGo;
    private boolean canModifyOptionsReturn;

    private EnumTravelChangementType travelChangementType;

    /**
     * Taken from the constructor's context by a cast; it is told the SSR name and leg after each
     * confirmed choice.
     */
    private OnOptionSupplementListener onOptionSupplementListener;

    /**
     * Takes the already-chosen counts so that the block opens showing them and reports them during
     * initWithSsr. The context must be the activity that implements OnOptionSupplementListener.
     */
    public OptionsSupplementsBlock(
            final Context context,
            final LinearLayout layoutParent,
            final ListenerControlBlockOptionsSupplementsResult listenerControlBlockOptionsSupplementsResult,
            final ListenerControlPanneauVisibility listenerControlPanneauVisibility,
            final boolean isGoReturn,
            int nbBagageGo,
            int nbBagageReturn,
            int nbAnimalGo,
            int nbAnimalReturn
    ) {
        super(context, layoutParent, R.layout.layout_block_options_supplements);
        this.context = context;
        this.listenerControlBlockOptionsSupplementsResult = listenerControlBlockOptionsSupplementsResult;
        this.listenerControlPanneauVisibility = listenerControlPanneauVisibility;
        this.isGoReturn = isGoReturn;
        this.nbBagageGo = nbBagageGo;
        this.nbBagageReturn = nbBagageReturn;
        this.nbAnimalGo = nbAnimalGo;
        this.nbAnimalReturn = nbAnimalReturn;
        // Modification is off until setCanModifyOptionsGo/Return are called, which must happen
        // before initWithSsr to have any effect.
        canModifyOptionsGo = false;
        canModifyOptionsReturn = false;

        // Rethrows the failed cast with a message that names the interface the activity has to
        // implement.
        try {
            onOptionSupplementListener = (OnOptionSupplementListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement OnOptionSupplementListener");
        }
    }

    /**
     * Attaches the inflated block to its parent and caches the row views that the set*Available
     * methods toggle later; the argument is ignored. Those setters dereference the fields cached
     * here, so they need initWithSsr (which calls this) to have run first.
     */
    @Override
    public void init(final Object object) {

        addBlockInParentLayout();

        layoutChoiceOptionsBagageGoIndisponible = findViewById(R.id.linearLayoutChoiceOptionsBagageGoIndisponible);
        layoutChoiceOptionsBagageReturnIndisponible = findViewById(R.id.linearLayoutChoiceOptionsBagageReturnIndisponible);

        layoutChoiceOptionsAnimalGoIndisponible = findViewById(R.id.linearLayoutChoiceOptionsAnimalGoIndisponible);
        layoutChoiceOptionsAnimalReturnIndisponible = findViewById(R.id.linearLayoutChoiceOptionsAnimalReturnIndisponible);
        layoutChoiceOptionsBagageGo = findViewById(R.id.linearLayoutChoiceOptionsBagageGo);
        layoutChoiceOptionsBagageReturn = findViewById(R.id.linearLayoutChoiceOptionsBagageReturn);
        layoutChoiceOptionsAnimalGo = findViewById(R.id.linearLayoutChoiceOptionsAnimalGo);
        layoutChoiceOptionsAnimalReturn = findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn);

        textViewChoiceOptionsAnimalReturnIndisponible = (TextView) findViewById(R.id.textViewChoiceOptionsAnimalReturnIndisponible);
        textViewChoiceOptionsBagageReturnIndisponible = (TextView) findViewById(R.id.textViewChoiceOptionsBagageReturnIndisponible);

        textviewBagage = (TextView) findViewById(R.id.textviewBagage);
        textviewPet = (TextView) findViewById(R.id.textviewPet);

    }

    /**
     * Entry point after construction. It initialises both supplement sections and hides the whole
     * block container when neither code appears on any leg it scans.
     */
    public void initWithSsr(List<SoldableSSRDTO> listSoldableSSRsGo, List<SoldableSSRDTO> listSoldableSSRsReturn) {

        init(null);

        boolean optionsInitialized = initOptionBagageBlock(listSoldableSSRsGo, listSoldableSSRsReturn);
        // The animal init call comes first in the ||, so it always runs; with the operands
        // swapped, short-circuiting would skip the animal section whenever baggage had already
        // succeeded.
        optionsInitialized = initOptionAnimalBlock(listSoldableSSRsGo, listSoldableSSRsReturn) || optionsInitialized;

        if (!optionsInitialized) {
            findViewById(R.id.linearLayoutOptionsSupplementsBlock).setVisibility(View.GONE);
        }

        // Must follow init(null), which assigns the two header text views used here.
        setAccessibility();

    }

    /**
     * Gives each section header a spoken description built from a shared format string with the
     * option's name inserted.
     */
    private void setAccessibility() {

        textviewBagage.setContentDescription(context.getString(R.string.accessibility_button, context.getString(R.string.options_bagage)));
        textviewPet.setContentDescription(context.getString(R.string.accessibility_button, context.getString(R.string.options_pet)));

    }

    /**
     * Returns true when a baggage SSR appears in the outbound list or, on a round trip only, the
     * return list; otherwise hides the whole baggage section. Example: a one-way trip whose
     * outbound list holds [ANIM, BAG with amount 15 and limit 3] gives a unit price of 15 and
     * sellLimitBagageGo 3, and the return list is not read.
     */
    private boolean initOptionBagageBlock(List<SoldableSSRDTO> listSoldableSSRsGo, List<SoldableSSRDTO> listSoldableSSRsReturn) {

        boolean optionBagageInitialized;
        // Resets the sentinel on every call so that a price from an earlier call is never reused.
        amountUnitPriceBagage = -1;

        boolean initOptionBagageGo = false;
        if (listSoldableSSRsGo != null) {
            for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRsGo) {
                // Only the first BAG entry per list is used; the flag makes later duplicates
                // no-ops without breaking the loop.
                if (!initOptionBagageGo && soldableSSRDTO.getCode().equals(CODE_SRR_BAGAGE)) {
                    initOptionBagageGo = true;
                    amountUnitPriceBagage = soldableSSRDTO.getAmount();
                    sellLimitBagageGo = soldableSSRDTO.getSellLimit();
                    sellLimitBagageByPaxGo = soldableSSRDTO.getSellLimitByPax();
                }
            }
        }

        boolean initOptionBagageReturn = false;
        // The return list is read only on round trips, so a one-way trip leaves the return limits
        // at their previous values.
        if (isGoReturn && listSoldableSSRsReturn != null) {
            for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRsReturn) {
                if (!initOptionBagageReturn && soldableSSRDTO.getCode().equals(CODE_SRR_BAGAGE)) {
                    initOptionBagageReturn = true;
                    // The outbound price wins; the return entry supplies the price only when the
                    // outbound list had no BAG entry.
                    if (amountUnitPriceBagage == -1) {
                        amountUnitPriceBagage = soldableSSRDTO.getAmount();
                    }
                    sellLimitBagageReturn = soldableSSRDTO.getSellLimit();
                    sellLimitBagageByPaxReturn = soldableSSRDTO.getSellLimitByPax();
                }
            }
        }

        if (initOptionBagageGo || initOptionBagageReturn) {
            // Prix unitaires
            TextView textViewChoiceOptionsBagageAmountInfo = (TextView) findViewById(R.id.textViewChoiceOptionsBagageAmountInfo);
            // The price is never -1 here, because entering this branch means one of the loops
            // found an entry and set it.
            textViewChoiceOptionsBagageAmountInfo.setText(FormatPriceUtils.formatDouble(amountUnitPriceBagage) + "€/BAGAGE");
            findViewById(R.id.textViewChoiceOptionsBagageAmountInfo)
                    .setContentDescription(FormatPriceUtils.formatDouble(amountUnitPriceBagage) + "€ par BAGAGE");

            linearLayoutChoiceOptionsBagageAmount = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsBagageAmount);
            textViewChoiceOptionsBagageAmount = (TextView) findViewById(R.id.textViewChoiceOptionsBagageAmount);

            imageViewChoiceOptionsBagage = (ImageView) findViewById(R.id.imageViewChoiceOptionsBagage);
            linearLayoutChoiceOptionsBagage = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsBagage);

            // Header tap sends a tracking gesture, then toggles: if the baggage panel is open,
            // both local panels close; otherwise the other panels close first and this one opens
            // with its arrow turned upward.
            findViewById(R.id.linearLayoutChoiceOptionsBagageListener).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Tracker tracker = new Tracker(context);
                    tracker.Gestures().add("supplement_bagages", "mes_options").sendTouch();

                    // hidePanneau closes both the baggage and the animal panel, not just this one.
                    if (linearLayoutChoiceOptionsBagage.getVisibility() == View.VISIBLE) {
                        hidePanneau();
                    } else {
                        hideOtherPanneau();
                        linearLayoutChoiceOptionsBagage.setVisibility(View.VISIBLE);
                        imageViewChoiceOptionsBagage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_top_reservation));
                    }
                }
            });


            /*****************************************************************************************
             * Gestion de l'affichage correspondant au trajet Retour (ou à l'aller seul)
             ****************************************************************************************/
            if (isGoReturn && (!initOptionBagageReturn || !canModifyOptionsReturn)) {
                // Round trip with no return BAG entry or with return changes disabled: the return
                // row is replaced by its unavailable notice. Every one-way trip takes the else
                // branch instead.
                findViewById(R.id.linearLayoutChoiceOptionsBagageReturn).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutChoiceOptionsBagageReturnIndisponible).setVisibility(View.VISIBLE);
            } else {
                // On a one-way trip this row shows the outbound count, because the Return row
                // doubles as the outbound row.
                final TextView textViewChoiceOptionsBagageReturn = (TextView) findViewById(R.id.textViewChoiceOptionsBagageReturn);
                if (isGoReturn) {
                    textViewChoiceOptionsBagageReturn.setText("" + nbBagageReturn);
                } else {
                    textViewChoiceOptionsBagageReturn.setText("" + nbBagageGo);
                }

                findViewById(R.id.linearLayoutChoiceOptionsBagageReturn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // isToGo false makes the picker read the return limit and count; a one-way
                        // trip passes true, so it edits nbBagageGo within sellLimitBagageGo.
                        if (isGoReturn) {
                            selectNumberPicker(textViewChoiceOptionsBagageReturn, 0, false);
                        } else {
                            selectNumberPicker(textViewChoiceOptionsBagageReturn, 0, true);
                        }

                    }

                });
            }

            /*****************************************************************************************
             * Gestion de l'affichage correspondant au trajet Aller
             ****************************************************************************************/
            if (isGoReturn && initOptionBagageGo && canModifyOptionsGo) {
                // Round trip with an outbound BAG entry and outbound changes allowed: the outbound
                // row becomes live with the current outbound count.
                final TextView textViewChoiceOptionsBagageGo = (TextView) findViewById(R.id.textViewChoiceOptionsBagageGo);
                textViewChoiceOptionsBagageGo.setText("" + nbBagageGo);

                findViewById(R.id.linearLayoutChoiceOptionsBagageGo).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectNumberPicker(textViewChoiceOptionsBagageGo, 0, true);
                    }
                });
            } else {
                // Cas aller-retour où l'option Aller n'est pas disponible
                if (isGoReturn) {
                    // Round trip where the outbound option is missing or locked: the outbound row
                    // is swapped for its unavailable notice.
                    findViewById(R.id.linearLayoutChoiceOptionsBagageGo).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutChoiceOptionsBagageGoIndisponible).setVisibility(View.VISIBLE);
                } else {
                    // On a one-way trip the earlier branch already wired the Return row to the
                    // outbound count; here it is either relabelled for the outbound leg or, if the
                    // option is missing or locked, swapped for the unavailable notice.
                    if (initOptionBagageGo && canModifyOptionsGo) {
                        // Cas aller simple : le bloc retour sert à l'aller
                        ((TextView) findViewById(R.id.textViewChoiceOptionsBagageReturnLabel)).setText("À l'aller");
                        // INVISIBLE rather than GONE keeps the hidden outbound row's space in the
                        // layout.
                        findViewById(R.id.linearLayoutChoiceOptionsBagageGo).setVisibility(View.INVISIBLE);
                    } else {
                        // Cas aller simple où l'option Aller n'est pas disponible
                        findViewById(R.id.linearLayoutChoiceOptionsBagageReturn).setVisibility(View.GONE);
                        findViewById(R.id.linearLayoutChoiceOptionsBagageReturnIndisponible).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.textViewChoiceOptionsBagageReturnIndisponible)).setText("Indisponible pour l'aller");
                    }
                }
            }

            // Affichage du montant total des options
            double amount = (this.nbBagageGo + this.nbBagageReturn) * amountUnitPriceBagage;

            // Total shown only when positive. Example: 2 outbound plus 1 return at 15 each gives
            // 45; zero counts or a zero price hide the total row.
            if (amount > 0) {
                linearLayoutChoiceOptionsBagageAmount.setVisibility(View.VISIBLE);
                textViewChoiceOptionsBagageAmount.setText(FormatPriceUtils.priceEuro(amount));
            } else {
                if (linearLayoutChoiceOptionsBagageAmount != null) {
                    linearLayoutChoiceOptionsBagageAmount.setVisibility(View.GONE);
                }
            }

            // Starting counts are reported so that the listener matches the displayed state; zero
            // counts are not reported.
            if (nbBagageGo > 0) {
                listenerControlBlockOptionsSupplementsResult.controlBlockOptionsSupplementsResult(EnumOptionType.BAGAGE, nbBagageGo, true);
            }

            if (nbBagageReturn > 0) {
                listenerControlBlockOptionsSupplementsResult.controlBlockOptionsSupplementsResult(EnumOptionType.BAGAGE, nbBagageReturn, false);
            }

            optionBagageInitialized = true;
        } else {
            findViewById(R.id.linearLayoutChoiceOptionsBagageGlobal).setVisibility(View.GONE);
            optionBagageInitialized = false;
        }

        return optionBagageInitialized;
    }

    /**
     * Same flow and rules as initOptionBagageBlock, but it matches animal codes and fills the
     * animal fields; returns whether an animal entry was found.
     */
    private boolean initOptionAnimalBlock(List<SoldableSSRDTO> listSoldableSSRsGo, List<SoldableSSRDTO> listSoldableSSRsReturn) {

        boolean optionAnimalInitialized;
        amountUnitPriceAnimal = -1;

        boolean initOptionAnimalGo = false;
        if (listSoldableSSRsGo != null) {
            for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRsGo) {
                // Either of two codes counts as an animal entry; the first match per list wins.
                if (!initOptionAnimalGo && (soldableSSRDTO.getCode().equals(CODE_SRR_ANIMAL) || soldableSSRDTO.getCode().equals("ANBB"))) {
                    initOptionAnimalGo = true;
                    amountUnitPriceAnimal = soldableSSRDTO.getAmount();
                    sellLimitAnimalGo = soldableSSRDTO.getSellLimit();
                    sellLimitAnimalByPaxGo = soldableSSRDTO.getSellLimitByPax();
                }
            }
        }

        boolean initOptionAnimalReturn = false;
        if (isGoReturn && listSoldableSSRsReturn != null) {
            for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRsReturn) {
                if (!initOptionAnimalReturn && (soldableSSRDTO.getCode().equals(CODE_SRR_ANIMAL) || soldableSSRDTO.getCode().equals("ANBB"))) {
                    initOptionAnimalReturn = true;
                    // The return entry's price is used only when no outbound animal entry set one.
                    if (amountUnitPriceAnimal == -1) {
                        amountUnitPriceAnimal = soldableSSRDTO.getAmount();
                    }
                    sellLimitAnimalReturn = soldableSSRDTO.getSellLimit();
                    sellLimitAnimalByPaxReturn = soldableSSRDTO.getSellLimitByPax();
                }
            }
        }

        if (initOptionAnimalGo || initOptionAnimalReturn) {
            // Prix unitaires
            TextView textViewChoiceOptionsAnimalAmountInfo = (TextView) findViewById(R.id.textViewChoiceOptionsAnimalAmountInfo);
            textViewChoiceOptionsAnimalAmountInfo.setText(FormatPriceUtils.formatDouble(amountUnitPriceAnimal) + "€/ANIMAL");
            findViewById(R.id.textViewChoiceOptionsAnimalAmountInfo)
                    .setContentDescription(FormatPriceUtils.formatDouble(amountUnitPriceAnimal) + "€ par ANIMAL");

            linearLayoutChoiceOptionsAnimalAmount = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsAnimalAmount);
            textViewChoiceOptionsAnimalAmount = (TextView) findViewById(R.id.textViewChoiceOptionsAnimalAmount);

            imageViewChoiceOptionsAnimal = (ImageView) findViewById(R.id.imageViewChoiceOptionsAnimal);
            linearLayoutChoiceOptionsAnimal = (LinearLayout) findViewById(R.id.linearLayoutChoiceOptionsAnimal);

            // Same toggle as the baggage header, tracked under a different gesture label.
            findViewById(R.id.linearLayoutChoiceOptionsAnimalListener).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker tracker = new Tracker(context);
                    tracker.Gestures().add("je_voyage_avec_mon_animal", "mes_options").sendTouch();
                    if (linearLayoutChoiceOptionsAnimal.getVisibility() == View.VISIBLE) {
                        hidePanneau();
                    } else {
                        hideOtherPanneau();
                        linearLayoutChoiceOptionsAnimal.setVisibility(View.VISIBLE);
                        imageViewChoiceOptionsAnimal.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_top_reservation));
                    }
                }
            });

            /*****************************************************************************************
             * Gestion de l'affichage correspondant au trajet Retour (ou à l'aller seul)
             ****************************************************************************************/
            if (isGoReturn && (!initOptionAnimalReturn || !canModifyOptionsReturn)) {
                // Round trip with the return option missing or locked: return row replaced by its
                // unavailable notice.
                findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutChoiceOptionsAnimalReturnIndisponible).setVisibility(View.VISIBLE);
            } else {
                final TextView textViewChoiceOptionsAnimalReturn = (TextView) findViewById(R.id.textViewChoiceOptionsAnimalReturn);
                if (isGoReturn) {
                    textViewChoiceOptionsAnimalReturn.setText("" + nbAnimalReturn);
                } else {
                    textViewChoiceOptionsAnimalReturn.setText("" + nbAnimalGo);
                }

                findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isGoReturn) {
                            // Type 1 makes the picker use the animal limits and counts.
                            selectNumberPicker(textViewChoiceOptionsAnimalReturn, 1, false);
                        } else {
                            selectNumberPicker(textViewChoiceOptionsAnimalReturn, 1, true);
                        }

                    }
                });
            }

            /*****************************************************************************************
             * Gestion de l'affichage correspondant au trajet Aller
             ****************************************************************************************/
            if (isGoReturn && initOptionAnimalGo && canModifyOptionsGo) {
                // Live outbound row for a round trip where the animal option exists and outbound
                // changes are allowed.
                final TextView textViewChoiceOptionsAnimalGo = (TextView) findViewById(R.id.textViewChoiceOptionsAnimalGo);
                textViewChoiceOptionsAnimalGo.setText("" + nbAnimalGo);

                findViewById(R.id.linearLayoutChoiceOptionsAnimalGo).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectNumberPicker(textViewChoiceOptionsAnimalGo, 1, true);
                    }
                });
            } else {
                // Cas aller-retour où l'option Aller n'est pas disponible
                if (isGoReturn) {
                    // Round trip where the outbound animal option is missing or locked.
                    findViewById(R.id.linearLayoutChoiceOptionsAnimalGo).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutChoiceOptionsAnimalGoIndisponible).setVisibility(View.VISIBLE);
                } else {
                    // One-way trip: the Return row is either relabelled to serve the outbound leg
                    // or marked unavailable.
                    if (initOptionAnimalGo && canModifyOptionsGo) {
                        // Cas aller simple : le bloc retour sert à l'aller
                        ((TextView) findViewById(R.id.textViewChoiceOptionsAnimalReturnLabel)).setText("À l'aller");
                        findViewById(R.id.linearLayoutChoiceOptionsAnimalGo).setVisibility(View.INVISIBLE);
                    } else {
                        // Cas aller simple où l'option Aller n'est pas disponible
                        findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn).setVisibility(View.GONE);
                        findViewById(R.id.linearLayoutChoiceOptionsAnimalReturnIndisponible).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.textViewChoiceOptionsAnimalReturnIndisponible)).setText("Indisponible pour l'aller");
                    }
                }
            }

            // Affichage du montant total des options
            double amount = (nbAnimalGo + nbAnimalReturn) * amountUnitPriceAnimal;
            // Total of both legs' animal counts times the unit price, shown only when positive.
            if (amount > 0) {
                linearLayoutChoiceOptionsAnimalAmount.setVisibility(View.VISIBLE);
                textViewChoiceOptionsAnimalAmount.setText(FormatPriceUtils.priceEuro(amount));
            } else {
                linearLayoutChoiceOptionsAnimalAmount.setVisibility(View.GONE);
            }

            // Reports nonzero starting counts per leg, as the baggage section does.
            if (nbAnimalGo > 0) {
                listenerControlBlockOptionsSupplementsResult.controlBlockOptionsSupplementsResult(EnumOptionType.ANIMAL, this.nbAnimalGo, true);
            }

            if (nbAnimalReturn > 0) {
                listenerControlBlockOptionsSupplementsResult.controlBlockOptionsSupplementsResult(EnumOptionType.ANIMAL, nbAnimalReturn, false);
            }

            optionAnimalInitialized = true;
        } else {
            findViewById(R.id.linearLayoutChoiceOptionsAnimalGlobal).setVisibility(View.GONE);
            optionAnimalInitialized = false;
        }

        return optionAnimalInitialized;
    }

    /**
     * Opens a dialog for one leg of one supplement: type 0 is baggage, type 1 animal. Any other
     * type yields a 0..0 picker whose confirmation only rewrites the text view. The textView
     * argument is the row the user tapped and receives the chosen number.
     */
    private void selectNumberPicker(final TextView textView, final int type, final boolean isToGo) {
        LayoutInflater factory = LayoutInflater.from(context);

        final View view = factory.inflate(R.layout.dialog_number_picker, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        TextView textViewTitleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);

        // isToGo only picks the title and which leg's limit and count are used.
        if (isToGo) {
            textViewTitleDialog.setText("À l'aller");
        } else {
            textViewTitleDialog.setText("Au retour");
        }

        // Stays 0 for an unknown type, limiting the choice to 0.
        int maxValue = 0;

        switch (type) {
            case 0:
                if (isToGo) {
                    maxValue = sellLimitBagageGo;
                } else {
                    maxValue = sellLimitBagageReturn;
                }
                break;
            case 1:
                if (isToGo) {
                    maxValue = sellLimitAnimalGo;
                } else {
                    maxValue = sellLimitAnimalReturn;
                }
                break;
        }

        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(0);
        // Preselects the leg's current count so that the dialog opens on what is already chosen.
        numberPicker.setValue(type == 0 ? (isToGo ? nbBagageGo : nbBagageReturn) : (type == 1 ? (isToGo ? nbAnimalGo : nbAnimalReturn) : 0));
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);

        // Only OK changes state; the cancel button has no listener, so dismissing keeps every
        // count as it was.
        new AlertDialog.Builder(context).setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The tapped row shows the new value before the counts and listeners are updated.
                textView.setText("" + numberPicker.getValue());

                switch (type) {
                    case 0:
                        if (isToGo) {
                            nbBagageGo = numberPicker.getValue();
                            // The activity is told the SSR enum name and the leg; the count itself
                            // goes to the result listener below.
                            onOptionSupplementListener.onNumberPickerListener(EnumSSR.BAG.name(), EnumDirection.GO);
                        } else {
                            nbBagageReturn = numberPicker.getValue();
                            onOptionSupplementListener.onNumberPickerListener(EnumSSR.BAG.name(), EnumDirection.RETURN);
                        }

                        // Recomputed from both legs, not only the edited one. Example: confirming
                        // 2 outbound with 1 return already chosen at 15 each shows 45.
                        double amountBagage = (nbBagageGo + nbBagageReturn) * amountUnitPriceBagage;
                        if (amountBagage > 0) {
                            linearLayoutChoiceOptionsBagageAmount.setVisibility(View.VISIBLE);
                            textViewChoiceOptionsBagageAmount.setText(FormatPriceUtils.priceEuro(amountBagage));
                        } else {
                            linearLayoutChoiceOptionsBagageAmount.setVisibility(View.GONE);
                        }

                        // Reports only the edited leg's new value, including 0, so a listener can
                        // clear an earlier choice.
                        listenerControlBlockOptionsSupplementsResult.controlBlockOptionsSupplementsResult(EnumOptionType.BAGAGE, numberPicker.getValue(), isToGo);

                        break;
                    case 1:
                        if (isToGo) {
                            nbAnimalGo = numberPicker.getValue();
                            onOptionSupplementListener.onNumberPickerListener(EnumSSR.ANIM.name(), EnumDirection.GO);
                        } else {
                            nbAnimalReturn = numberPicker.getValue();
                            onOptionSupplementListener.onNumberPickerListener(EnumSSR.ANIM.name(), EnumDirection.RETURN);
                        }

                        // Same recomputation for animals, summing both legs times the animal unit
                        // price.
                        double amountAnimal = (nbAnimalGo + nbAnimalReturn) * amountUnitPriceAnimal;
                        if (amountAnimal > 0) {
                            linearLayoutChoiceOptionsAnimalAmount.setVisibility(View.VISIBLE);
                            textViewChoiceOptionsAnimalAmount.setText(FormatPriceUtils.priceEuro(amountAnimal));
                        } else {
                            linearLayoutChoiceOptionsAnimalAmount.setVisibility(View.GONE);
                        }

                        // Reports the animal count for the edited leg, zero included.
                        listenerControlBlockOptionsSupplementsResult.controlBlockOptionsSupplementsResult(EnumOptionType.ANIMAL, numberPicker.getValue(), isToGo);

                        break;
                    default:
                        break;
                }
            }
        }).setNegativeButton("ANNULER", null).show();
    }

    /**
     * Maps the -1 sentinel (no BAG entry found) to 0 for callers.
     */
    public double getUnitPriceBagage() {
        return amountUnitPriceBagage < 0 ? 0 : amountUnitPriceBagage;
    }

    /**
     * Same mapping for the animal price.
     */
    public double getUnitPriceAnimal() {
        return amountUnitPriceAnimal < 0 ? 0 : amountUnitPriceAnimal;
    }

    /**
     * Overrides the price used by later picker totals; a negative value is still reported as 0 by
     * the getter.
     */
    public void setAmountUnitPriceAnimal(double amountUnitPriceAnimal) {
        this.amountUnitPriceAnimal = amountUnitPriceAnimal;
    }

    public void setAmountUnitPriceBagage(double amountUnitPriceBagage) {
        this.amountUnitPriceBagage = amountUnitPriceBagage;
    }

    /**
     * Per-passenger limits from the matched SSR entries, left at their previous values for a leg
     * without a match.
     */
    public int getSellLimitBagageByPaxGo() {
        return sellLimitBagageByPaxGo;
    }

    public int getSellLimitBagageByPaxReturn() {
        return sellLimitBagageByPaxReturn;
    }

    public int getSellLimitAnimalByPaxGo() {
        return sellLimitAnimalByPaxGo;
    }

    public int getSellLimitAnimalByPaxReturn() {
        return sellLimitAnimalByPaxReturn;
    }

    /**
     * Collapses whichever panels exist; a section with no matching code never assigns these
     * fields, hence the null checks.
     */
    @Override
    public void hidePanneau() {
        if (linearLayoutChoiceOptionsBagage != null) {
            linearLayoutChoiceOptionsBagage.setVisibility(View.GONE);
            imageViewChoiceOptionsBagage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_bottom_reservation));
        }

        if (linearLayoutChoiceOptionsAnimal != null) {
            linearLayoutChoiceOptionsAnimal.setVisibility(View.GONE);
            imageViewChoiceOptionsAnimal.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_bottom_reservation));
        }
    }

    /**
     * Forwards both calls to the outside coordinator so that the other blocks' panels close before
     * this block opens one.
     */
    @Override
    public void hideOtherPanneau() {
        listenerControlPanneauVisibility.hidePanneau();
        listenerControlPanneauVisibility.hideOtherPanneau();
    }

    /**
     * Read only while initWithSsr builds the rows, so calling it afterwards does not change what
     * is shown.
     */
    public void setCanModifyOptionsGo(boolean canModifyOptionsGo) {
        this.canModifyOptionsGo = canModifyOptionsGo;
    }

    public void setCanModifyOptionsReturn(boolean canModifyOptionsReturn) {
        this.canModifyOptionsReturn = canModifyOptionsReturn;
    }

    public void setTravelChangementType(EnumTravelChangementType travelChangementType) {
        this.travelChangementType = travelChangementType;
    }

    /**
     * Call after initWithSsr. On a round trip it toggles the outbound row; on a one-way trip the
     * Return row carries the outbound count, so its notice gets outbound wording and it is toggled
     * instead.
     */
    public void setBagageGoAvailable(boolean isAvailable) {
        if (isGoReturn) {
            setAvailableView(layoutChoiceOptionsBagageGo, layoutChoiceOptionsBagageGoIndisponible, isAvailable);
        } else {
            textViewChoiceOptionsBagageReturnIndisponible.setText("Indisponible pour l'aller");
            setBagageReturnAvailable(isAvailable);
        }
    }

    /**
     * Toggles the return row against its unavailable notice.
     */
    public void setBagageReturnAvailable(boolean isAvailable) {
        setAvailableView(layoutChoiceOptionsBagageReturn, layoutChoiceOptionsBagageReturnIndisponible, isAvailable);
    }

    /**
     * Animal counterpart of setBagageGoAvailable, with the same one-way redirection to the Return
     * row.
     */
    public void setAnimalGoAvailable(boolean isAvailable) {
        if (isGoReturn) {
            setAvailableView(layoutChoiceOptionsAnimalGo, layoutChoiceOptionsAnimalGoIndisponible, isAvailable);
        } else {
            textViewChoiceOptionsAnimalReturnIndisponible.setText("Indisponible pour l'aller");
            setAnimalReturnAvailable(isAvailable);
        }
    }

    public void setAnimalReturnAvailable(boolean isAvailable) {
        setAvailableView(layoutChoiceOptionsAnimalReturn, layoutChoiceOptionsAnimalReturnIndisponible, isAvailable);
    }

    /**
     * Keeps exactly one of the pair visible: the live row when available, its unavailable
     * replacement otherwise.
     */
    private void setAvailableView(View defaultView, View unvailableView, boolean isAvailable) {
        if (isAvailable) {
            defaultView.setVisibility(View.VISIBLE);
            unvailableView.setVisibility(View.GONE);
        } else {
            defaultView.setVisibility(View.GONE);
            unvailableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the supplement counts for a direction; BOTH adds all four, and any other value gives 0.
     * Example: 2 outbound bags and 1 outbound animal give 3 for GO.
     */
    public int getSupplementsCount(EnumDirection direction) {
        return direction == EnumDirection.GO ? nbBagageGo + nbAnimalGo :
                direction == EnumDirection.RETURN ? nbBagageReturn + nbAnimalReturn :
                        direction == EnumDirection.BOTH ? nbBagageGo + nbAnimalGo + nbBagageReturn + nbAnimalReturn : 0;
    }

    /**
     * Must be implemented by the context passed to the constructor; called after each confirmed
     * picker with the SSR enum name and the edited leg.
     */
    public interface OnOptionSupplementListener {
        void onNumberPickerListener(String ssrCode, EnumDirection direction);
    }

}
