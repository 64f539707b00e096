INSERT INTO title_list (title, title_id, total_pages) VALUES ('ç‚ÇÃè„ÇÃâ∆', 'b002', 2);
INSERT INTO favorite (title_id) VALUES ('b002')
