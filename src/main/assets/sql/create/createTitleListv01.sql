INSERT INTO title_list (title, title_id, total_pages) VALUES ('t‚Ì‰J', 'b001', 2)
